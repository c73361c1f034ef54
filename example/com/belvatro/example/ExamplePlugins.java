/*
 * Starts back plug-in 501 and foreground plug-in 100 on the Robolectric application and points
 * RequestUtil at a local BackendServer. Then, acting as the foreground side, it submits one
 * SCRequest and drives the main looper until a callback fires, records three user-habit changes
 * through a foreground recorder, and writes then reads one preference value.
 */
package com.belvatro.example;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.belvatro.framework.base.ABPBase;
import com.belvatro.framework.base.AFPBase;
import com.belvatro.framework.common.CtSecurityConst;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.RequestUtil;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.framework.preference.CommonPreference;
import com.belvatro.framework.userhabit.IUHRecorder;
import com.belvatro.framework.userhabit.UHItem;
import com.belvatro.framework.userhabit.UHRecorderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import meri.pluginsdk.PluginContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * The framework's example, run by `mvn -q -Pexample test`: does the host's part for a foreground
 * plug-in and the back plug-in 501, then uses the framework as a plug-in would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlugins {
	/**
	 * An AFPBase with nothing overridden, giving the run a concrete foreground plug-in to start.
	 */
	public static class FrontPlugin extends AFPBase {
	}

	/** Plug-in 501, to which the foreground's user-habit recorder sends every change. */
	public static class BackPlugin extends ABPBase {
		@Override
		protected void initResUtil() {
			mResUtil = new PluginResUtil();
			mResUtil.init(mPiContext);
		}

		@Override
		public void handleRequest(Bundle in, Bundle out) {
			// Lets the bundle find UHItem's CREATOR when it unparcels; without the right class
			// loader, reading a parcelled bundle can fail to load the class.
			in.setClassLoader(UHItem.class.getClassLoader());
			UHItem item = in.getParcelable(CtSecurityConst.UserHabitItem);
			// A bundle with no item, such as another kind of request, is ignored and out stays
			// untouched.
			if (item != null) {
				System.out.println("plug-in 501 got user-habit item: type " + item.type + ", " + item.key + " = " + item.value);
			}
		}
	}

	/**
	 * Target type of the SCRequest answer; its a and b fields are printed once the request
	 * completes.
	 */
	public static class Echo {
		String a;
		String b;
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BackPlugin back = new BackPlugin();
		back.onCreate(new PluginContext(501, app, back));
		FrontPlugin front = new FrontPlugin();
		front.onCreate(new PluginContext(100, app, front));
		BackendServer server = new BackendServer();
		// URL is a static field, so this setting stays for the rest of the process.
		RequestUtil.URL = server.url();

		List<Object> answers = new ArrayList<Object>();
		// Both the success and the error callback add to the same list, so its first element is
		// either an Echo or whatever the error listener was given.
		SCRequest<Echo> request = new SCRequest<Echo>("1001", Echo.class, answers::add, answers::add);
		request.addParam("a", "hello").addParam("b", "world");
		RequestManager.getInstance().submitRequest(request);
		// Runs up to 1000 rounds of idling the main looper plus a 10 ms sleep, about ten seconds,
		// and stops as soon as either callback has fired; callbacks posted to the main looper run
		// only when it is idled.
		for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Prints none when no callback arrived within the wait.
		Object answer = answers.isEmpty() ? "none" : answers.get(0);
		System.out.println("SCRequest answer: "
				+ (answer instanceof Echo ? "a=" + ((Echo) answer).a + ", b=" + ((Echo) answer).b : answer));

		// Each change below is passed on to plug-in 501; for example, the last call is the numeric
		// kind, type 3 in UHItem's numbering.
		IUHRecorder recorder = UHRecorderFactory.createFGRecorder(front);
		recorder.changeDataCount("open_main");
		recorder.changeUHOpen("protect");
		recorder.changeAccumulateNumDataCount("scan_files", 42);

		// saveString commits before it returns, so the load on the next line reads dark.
		CommonPreference pref = front.getPreference("settings");
		pref.saveString("theme", "dark");
		System.out.println("preference theme read back: " + pref.loadString("theme", null));
		server.stop();
	}
}
