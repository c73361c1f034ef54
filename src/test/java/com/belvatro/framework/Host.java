/*
 * Acts as the plug-in host for tests. Each instance resets framework statics and then starts back
 * plug-in 501 and foreground plug-in 100 on the current Robolectric application. BackPi answers
 * SSL-key and user-habit requests and replays user-habit items into its own UHRecorderMem, so
 * tests can inspect what the foreground side sent. await drives the main looper until a condition
 * holds.
 */
package com.belvatro.framework;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belvatro.framework.base.ABPBase;
import com.belvatro.framework.base.AFPBase;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.CtSecurityConst;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.userhabit.UHItem;
import com.belvatro.framework.userhabit.UHRecorderMem;
import com.belvatro.framework.utils.SslUtileExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import meri.pluginsdk.PluginContext;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the tests: creates a foreground plug-in 100 and back plug-in 501. */
public class Host {
	public static final int FRONT_ID = 100;

	public static class FrontPi extends AFPBase {
	}

	/** Plug-in 501: applies user-habit items to its recorder and hands out the SSL key it was told of. */
	public static class BackPi extends ABPBase {
		/**
		 * Receives every user-habit item sent to 501, applied by the type mapping in
		 * handleRequest.
		 */
		public final UHRecorderMem recorder = new UHRecorderMem();
		public final List<Integer> messages = new ArrayList<Integer>();
		/**
		 * Counts key requests so tests can check how often the key was fetched.
		 */
		public int sslRequests;
		public String sslKey;

		@Override
		protected void initResUtil() {
			mResUtil = new PluginResUtil();
			mResUtil.init(mPiContext);
		}

		@Override
		public void handleRequest(Bundle in, Bundle out) {
			// The checks are independent, so one bundle may ask for the key and for user-habit
			// data at once; a missing int reads as 0.
			if (in.getInt(CtSecurityConst.SSLRequest) == CtSecurityConst.SSLRequest_key) {
				sslRequests++;
				out.putString(CtSecurityConst.SSLKey, sslKey);
			}
			if (in.getInt(CtSecurityConst.UserHabitRequest) == CtSecurityConst.UserHabitRequest_UHTime) {
				out.putLong(CtSecurityConst.UserHabitTime, recorder.getTime());
			}
			if (in.getInt(CtSecurityConst.UserHabitRequest) == CtSecurityConst.UserHabitRequest_UHItem) {
				// Lets the unparcelled bundle find UHItem's CREATOR.
				in.setClassLoader(UHItem.class.getClassLoader());
				UHItem item = in.getParcelable(CtSecurityConst.UserHabitItem);
				// Types follow UHRecorderMem's map order: 0 count, 1 open or close, 2 set, 3
				// number, anything else content. For example, type 3 with value "42" and
				// accumulate set adds 42 to the stored number.
				switch (item.type) {
				case 0:
					recorder.changeDataCount(item.key);
					break;
				case 1:
					// Only the exact value "1" opens; any other value, null included, closes.
					if ("1".equals(item.value)) {
						recorder.changeUHOpen(item.key);
					} else {
						recorder.changeUHClose(item.key);
					}
					break;
				case 2:
					recorder.changeSetDataCount(item.key, item.value);
					break;
				case 3:
					if (item.accumulate) {
						// A non-numeric value throws NumberFormatException out of handleRequest.
						recorder.changeAccumulateNumDataCount(item.key, Long.parseLong(item.value));
					} else {
						recorder.changeNumDataCount(item.key, Long.parseLong(item.value));
					}
					break;
				default:
					if (item.accumulate) {
						recorder.changeAccumulateContentDataCount(item.key, item.value);
					} else {
						recorder.changeContentDataCount(item.key, item.value);
					}
				}
			}
		}

		@Override
		public void onPiMsg(int msg, Bundle data) {
			messages.add(msg);
			// Takes CPri from the shared SslUtileExt at the time of the message, so later key
			// requests answer with the value current at that time.
			sslKey = SslUtileExt.getInstance().CPri;
		}
	}

	public FrontPi front = new FrontPi();
	public BackPi back = new BackPi();
	public PluginContext frontContext;
	public PluginContext backContext;

	/** Starts both plug-ins on this test's application; the request queue is made anew for it. */
	public Host() {
		// Statics outlive a single test in one JVM, so the RequestManager singleton and the
		// preference map are reset before any plug-in starts.
		setStatic(RequestManager.class, "instance", null);
		setStatic(PiInstance.class, "mPiPrefs", new HashMap<Object, Object>());
		backContext = new PluginContext(501, RuntimeEnvironment.getApplication(), back);
		back.onCreate(backContext);
		frontContext = new PluginContext(FRONT_ID, RuntimeEnvironment.getApplication(), front);
		front.onCreate(frontContext);
	}

	/**
	 * Writes a static field by reflection, even a private one; any lookup or access failure fails
	 * the test with AssertionError.
	 */
	public static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked after each idle, so one that already holds still runs the
		// looper once. On timeout await returns without failing, so callers must assert
		// afterwards.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
	}
}
