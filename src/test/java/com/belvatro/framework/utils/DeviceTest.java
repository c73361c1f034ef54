/*
 * Sets up Robolectric's telephony shadows as a one- or two-card phone, creates a Host, and checks
 * what NetworkCommonUtil, SystemUtil and RequestUtil.getCommonParams report. Other tests cover the
 * saved user id as SystemUtil.getExtId and the keyguard check. They also cover the channel read
 * from assets, which also sets MyLog's debug flag; the static state these tests touch is reset
 * afterwards.
 */
package com.belvatro.framework.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.belvatro.framework.Host;
import com.belvatro.framework.network.CommonParameters;
import com.belvatro.framework.network.RequestUtil;
import com.belvatro.framework.system.MyLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	static final String CMCC = "460001234567890";
	static final String CTCC = "460031234567890";

	private final Context app = RuntimeEnvironment.getApplication();
	private final TelephonyManager tm = app.getSystemService(TelephonyManager.class);

	/** A phone with one card a slot, these IMSIs; the first is the default, the last carries data. */
	private void cards(String... imsis) {
		// DualSimManager treats more than one modem as dual SIM.
		shadowOf(tm).setActiveModemCount(imsis.length);
		shadowOf(tm).setSubscriberId(imsis[0]);
		SubscriptionInfo[] subs = new SubscriptionInfo[imsis.length];
		for (int slot = 0; slot < imsis.length; slot++) {
			shadowOf(tm).setSimState(slot, TelephonyManager.SIM_STATE_READY);
			TelephonyManager card = Shadow.newInstanceOf(TelephonyManager.class);
			shadowOf(card).setSubscriberId(imsis[slot]);
			// Each slot gets its own TelephonyManager under subscription id 10 plus the slot.
			shadowOf(tm).setTelephonyManagerForSubscriptionId(10 + slot, card);
			subs[slot] = SubscriptionInfoBuilder.newBuilder().setId(10 + slot).setSimSlotIndex(slot).buildSubscriptionInfo();
		}
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(subs);
		// 9 plus the count is the last slot's id: 10 for one card, 11 for two. DualSimManager
		// turns that into 1-based slot 1 or 2.
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(9 + imsis.length);
	}

	@Test
	public void oneCardPhone() {
		cards(CMCC);
		new Host();
		assertFalse(NetworkCommonUtil.isDualNetwork());
		assertEquals(-1, NetworkCommonUtil.getActiveSim());
		assertEquals(-1, NetworkCommonUtil.filterSimslot(1));
		assertTrue(NetworkCommonUtil.isSimExist(app, 1));
		// Slot 1 still yields the only card's IMSI and counts as present.
		assertEquals(CMCC, NetworkCommonUtil.getIMSI(1, app));
		assertEquals(SystemDef.OperatorType.OPERATOR_CMCC, SystemUtil.getDefaultOperator(app));
		// Only a two-card phone reports an IMSI here; with one card it is null.
		assertNull(SystemUtil.getTelOperatorsImsi(app));
		assertEquals(CMCC, RequestUtil.getCommonParams().IMSIS);
	}

	@Test
	public void twoCardPhoneAndItsCommonParameters() {
		cards(CTCC, CMCC);
		shadowOf(tm).setImei("860000000000001");
		new Host();
		assertTrue(NetworkCommonUtil.isDualNetwork());
		assertEquals(1, NetworkCommonUtil.getActiveSim());
		// -1 maps to slot 0, while 1 stays 1.
		assertEquals(0, NetworkCommonUtil.filterSimslot(-1));
		assertEquals(1, NetworkCommonUtil.filterSimslot(1));
		assertEquals(CMCC, NetworkCommonUtil.getIMSI(1, app));
		assertTrue(NetworkCommonUtil.isSimExist(app, 1));
		assertFalse(NetworkCommonUtil.isSimExist(app, 2));
		assertEquals(SystemDef.OperatorType.OPERATOR_CTCC, SystemUtil.getDefaultOperator(app));
		assertEquals(CTCC, SystemUtil.getTelOperatorsImsi(app));

		CommonParameters params = RequestUtil.getCommonParams();
		// The header form joins keys and values alternately with "|".
		assertEquals("c|debug|v|12|nt|CT_MOBILE|sp|3", params.toStringForHeader());
		JsonObject json = JsonParser.parseString(params.toString()).getAsJsonObject();
		// IMSIS lists the cards in slot order, joined with "|".
		assertEquals(CTCC + "|" + CMCC, json.get("IMSIS").getAsString());
		assertEquals("860000000000001", json.get("IMEI").getAsString());
		assertEquals("1.2", json.get("vname").getAsString());
		assertEquals("12", json.get("vcode").getAsString());
		assertEquals("debug", json.get("market_channel").getAsString());
	}

	@Test
	public void userIdAndKeyguard() {
		Host host = new Host();
		RequestUtil.saveUserId("u9");
		assertEquals("u9", SystemUtil.getExtId(host.frontContext));
		// The user id is static state, so it is cleared before the test ends.
		RequestUtil.clearUserId();
		KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
		shadowOf(keyguard).setKeyguardLocked(true);
		assertTrue(AdaptationInterface.isKeyguardLocked(keyguard));
		shadowOf(keyguard).setKeyguardLocked(false);
		assertFalse(AdaptationInterface.isKeyguardLocked(keyguard));
	}

	@Test
	public void channelFileSetsDebugLog() {
		// Clears the channel SystemTool keeps in mChannel, so it is read again from the assets.
		Host.setStatic(SystemTool.class, "mChannel", null);
		// Swaps in the system assets, which lack the app's channel file, so the channel reads
		// UNKNOWN and debug logging stays off.
		Context noChannel = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		try {
			assertEquals("UNKNOWN", SystemTool.getChannel(noChannel));
			assertFalse(MyLog.InitMyLogDebug(noChannel));
			assertEquals("debug", SystemTool.getChannel(app));
			assertTrue(MyLog.InitMyLogDebug(app));
			assertTrue(MyLog.isDEBUG());
		} finally {
			// DEBUG is static, so it is reset even when an assertion fails.
			Host.setStatic(MyLog.class, "DEBUG", false);
		}
	}
}
