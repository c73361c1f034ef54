/*
 * Checks PiInstance's static lookups against a freshly started Host: finding plug-ins, contexts
 * and resource helpers by id or by PluginContext, sharing preferences per plug-in and path, and
 * loading strings and animations through a plug-in's resource helper.
 */
package com.belvatro.framework.base;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.belvatro.framework.Host;
import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.preference.CommonPreference;
import com.belvatro.framework.testpi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PiInstanceTest {

	@Test
	public void findsPluginsByIdAndContext() {
		Host host = new Host();
		// Lookups must return the very objects Host created, hence assertSame.
		assertSame(host.frontContext, PiInstance.getPluginContext(Host.FRONT_ID));
		assertSame(host.front.getPiApplicationContext(), PiInstance.getPiApplicationContext(Host.FRONT_ID));
		assertSame(host.back, PiInstance.getPiInstance(501));
		// Typed lookups return null on a kind mismatch, since 501 is a back plug-in and 100 a
		// foreground one.
		assertNull(PiInstance.getAFPInstance(501));
		assertNull(PiInstance.getABPInstance(Host.FRONT_ID));
		assertSame(host.front, PiInstance.getAFPInstance(host.frontContext));
		assertSame(host.back, PiInstance.getABPInstance(host.backContext));
		assertNull(PiInstance.getAFPInstance(host.backContext));
		assertNull(PiInstance.getABPInstance(host.frontContext));
		assertSame(host.front.getResUtil(), PiInstance.getResUtil(host.frontContext));
		assertSame(host.back.getResUtil(), PiInstance.getResUtil(host.backContext));
		assertSame(host.back.getResUtil(), PiInstance.getResUtil(501));

		// An id that was never registered gives null from every lookup rather than an exception.
		assertNull(PiInstance.getPluginContext(9999));
		assertNull(PiInstance.getPiApplicationContext(9999));
		assertNull(PiInstance.getPiInstance(9999));
		assertNull(PiInstance.getAFPInstance(9999));
		assertNull(PiInstance.getABPInstance(9999));
		assertNull(PiInstance.getResUtil(9999));
	}

	@Test
	public void preferenceIsSharedPerPluginAndPath() {
		Host host = new Host();
		CommonPreference pref = PiInstance.getPreference(501, "p");
		// The same id and path give one shared object, whether it is fetched through PiInstance or
		// through the plug-in.
		assertSame(pref, host.back.getPreference("p"));
		assertNotSame(pref, PiInstance.getPreference(501, "q"));
		assertNotSame(pref, PiInstance.getPreference(Host.FRONT_ID, "p"));
		pref.saveString("s", "v");
		pref.saveLong("l", 5);
		assertEquals("v", PiInstance.getPreference(501, "p").loadString("s", null));
		assertEquals(5, pref.loadLong("l", -1));
		// clear empties the file, so the long falls back to the default -1.
		pref.clear();
		assertEquals(-1, pref.loadLong("l", -1));
	}

	@Test
	public void resUtilLoadsThePluginsStringsAndAnimations() {
		Host host = new Host();
		PluginResUtil res = host.front.getResUtil();
		// Without arguments the format string comes back as written; with "1" and "2" each %s is
		// filled in turn, giving a1b2c.
		assertEquals("a%sb%sc", res.loadString(R.string.two_args));
		assertEquals("a1b2c", res.loadString(R.string.two_args, "1", "2"));
		// R holds the test plug-in's resources, and fade must load as an alpha animation of 300
		// ms.
		Animation fade = res.loadPluginAnimation(host.front.getPiApplicationContext(), R.anim.fade);
		assertTrue(fade instanceof AlphaAnimation);
		assertEquals(300, fade.getDuration());
	}
}
