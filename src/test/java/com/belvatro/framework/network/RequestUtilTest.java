/*
 * Checks that RequestUtil.getPushParams follows PushManager's static registries and each unit's
 * refresh listener. Also checks that business parameters become a JSON object and that the user id
 * can be saved and cleared.
 */
package com.belvatro.framework.network;

import com.belvatro.framework.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

	/**
	 * Once getPushParams accepts the unit, the refresh push "r,1" shows up in its note as key r
	 * with value 1; refresh decides whether the unit is sent at all.
	 */
	private static PushUnit refreshing(String bcode, boolean refresh) {
		PushUnit unit = new PushUnit(bcode, new HashMap<String, String>());
		unit.setPushUnitListener(new PushUnit.IPushUnitListener() {
			@Override
			public String getRefreshPush() {
				return "r,1";
			}

			@Override
			public boolean onRefresh() {
				return refresh;
			}
		});
		return unit;
	}

	@Test
	public void pushParamsFollowRegistrationsAndListeners() {
		// The registry is static, so units left by other tests are cleared first.
		PushManager.PUSH_PARAMS_MAP.clear();
		PushManager.IPulseListener listener = (bcode, data) -> {
		};
		PushUnit plain = new PushUnit("a").add("k", "v");
		PushManager.registPush("a", plain, listener);
		// Registering the same listener twice keeps one entry.
		PushManager.registPush("a", plain, listener);
		assertEquals(1, PushManager.PULSE_LISTENER_MAP.get("a").size());
		PushUnit refreshed = refreshing("b", true);
		PushManager.registPush("b", refreshed, listener);
		PushManager.registPush("c", refreshing("c", false), listener);

		// c is left out because its onRefresh returns false.
		List<PushUnit> params = RequestUtil.getPushParams();
		assertEquals(2, params.size());
		assertTrue(params.contains(plain) && params.contains(refreshed));
		assertEquals("1", refreshed.note.get("r"));

		PushManager.unregistPush("a", listener);
		assertEquals(List.of(refreshed), RequestUtil.getPushParams());
	}

	@Test
	public void businessParamsAndUserId() {
		new Host();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "2");
		// LinkedHashMap keeps insertion order, so the JSON can be compared as a string.
		assertEquals("{\"a\":\"1\",\"b\":\"2\"}", RequestUtil.getBusinessParams(params));

		RequestUtil.saveUserId("u7");
		assertEquals("u7", RequestUtil.getUserId());
		assertEquals("u7", RequestUtil.USER_ID);
		RequestUtil.clearUserId();
		assertEquals("", RequestUtil.getUserId());
	}
}
