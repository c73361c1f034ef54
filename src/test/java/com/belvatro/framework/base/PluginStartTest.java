/*
 * Checks that starting a Host registers both plug-ins with resource helpers, preferences, the
 * request manager and the user-habit bridge, and that onDestroy unregisters their resource
 * helpers.
 */
package com.belvatro.framework.base;

import com.belvatro.framework.Host;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.userhabit.UHAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

	@Test
	public void pluginsStartOnTheHostAndDestroyClearsResUtil() throws Exception {
		Host host = new Host();

		assertSame(host.front, PiInstance.getAFPInstance(Host.FRONT_ID));
		assertSame(host.back, PiInstance.getABPInstance(501));
		assertNotNull(PiInstance.getResUtil(Host.FRONT_ID));
		assertNotNull(PiInstance.getResUtil(501));
		assertSame(host.front.getPreference("p"), PiInstance.getPreference(Host.FRONT_ID, "p"));
		assertNotNull(host.back.getPreference("p"));
		assertNotNull(RequestManager.getInstance());
		// A time set on plug-in 501's recorder is expected back from UHAnalytics, so the
		// foreground's recorder must obtain it from 501.
		host.back.recorder.setTime(42);
		assertEquals(42, UHAnalytics.getBeginTime());

		// After destroy, lookups by id no longer find either resource helper.
		host.front.onDestroy();
		host.back.onDestroy();
		assertNull(PiInstance.getResUtil(Host.FRONT_ID));
		assertNull(PiInstance.getResUtil(501));
	}
}
