/*
 * Runs RequestManager and SCRequest against a local BackendServer, collecting each success and
 * each RequestException in got and reading them back with next(). Every test gets a fresh server
 * on a free port. The static URL, REQUEST_VER, user id and shared key are set or reset around each
 * test, so no test sees another's state.
 */
package com.belvatro.framework.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvatro.framework.Host;
import com.belvatro.framework.utils.SslUtileExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	public static class Echo {
		String a;
		String b;
	}

	private BackendServer server;
	private Host host;
	/**
	 * Both listeners append here, so results and errors share one order and each test casts to
	 * what it expects.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		server = new BackendServer();
		host = new Host();
		RequestUtil.URL = server.url();
	}

	@After
	public void stop() {
		server.stop();
		// The server needs a per-user key only for RequestVer 2 or less.
		RequestUtil.REQUEST_VER = 3;
		RequestUtil.saveUserId("");
		SslUtileExt.getInstance().CPri = null;
	}

	private SCRequest<Echo> echo(String id, String a) {
		SCRequest<Echo> r = new SCRequest<Echo>(id, Echo.class, got::add, got::add);
		r.addParam("a", a).addParam("b", "two");
		return r;
	}

	private SCRequest<Echo> undecodable(String id) {
		return new SCRequest<Echo>(id, Echo.class, got::add, got::add) {
			@Override
			protected String preproccessDatastring(String mDataString) {
				return "not data";
			}
		};
	}

	/**
	 * Returns the first element added after the call starts; a result that came earlier is not
	 * returned.
	 */
	private Object next() throws Exception {
		int n = got.size();
		Host.await(() -> got.size() > n);
		return got.get(n);
	}

	@Test
	public void zippedEncryptedRoundTripAndSameIdAgainReachesServer() throws Exception {
		RequestManager.getInstance().submitRequest(echo("r1", "one"));
		// A repeated id is still sent: the server counts two requests.
		RequestManager.getInstance().submitRequest(echo("r1", "again"));
		Echo first = (Echo) next();
		assertEquals("one", first.a);
		assertEquals("two", first.b);
		assertEquals("again", ((Echo) next()).a);
		assertEquals(2, server.handled());
	}

	@Test
	public void noNetworkOrNoWifiThrowsAndQueuesNothing() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			RequestManager.getInstance().submitRequest(echo("r1", "x"));
			fail();
		} catch (RequestException e) {
			assertEquals(801, e.getCode());
		}
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		try {
			// Mobile only, with both flags set, throws 803. Neither failed submit reaches the
			// server.
			RequestManager.getInstance().submitRequest(echo("r1", "x"), true, true);
			fail();
		} catch (RequestException e) {
			assertEquals(803, e.getCode());
		}
		RequestManager.getInstance().submitRequest(echo("r2", "y"));
		assertEquals("y", ((Echo) next()).a);
		assertEquals(1, server.handled());
	}

	@Test
	public void non200GivesCachedEntityOrTheStatus() throws Exception {
		RequestManager.getInstance().submitRequest(echo("r1", "cached"));
		next();
		// This request gets a 400, yet the listener receives the earlier r1 entity. r2 has none,
		// so it gets the 400 itself.
		RequestManager.getInstance().submitRequest(undecodable("r1"));
		assertEquals("cached", ((Echo) next()).a);
		RequestManager.getInstance().submitRequest(undecodable("r2"));
		assertEquals(400, ((RequestException) next()).getCode());
	}

	@Test
	public void redirectStatusFailsAndRefreshesKey() throws Exception {
		RequestUtil.REQUEST_VER = 2;
		RequestManager.getInstance().submitRequest(echo("r1", "x"));
		// Without a key the request never reaches the server. It starts one key request before
		// submit returns.
		assertEquals(1, host.back.sslRequests);
		assertEquals(0, server.handled());

		// The server holds no key for this user id, so it answers 302.
		SslUtileExt.getInstance().CPri = "a key of no user";
		RequestUtil.USER_ID = "nobody";
		RequestManager.getInstance().submitRequest(echo("r1", "x"));
		assertEquals(302, ((RequestException) next()).getCode());
		assertEquals(2, host.back.sslRequests);
	}

	@Test
	public void keyExchangeThenSharedKeyRequests() throws Exception {
		RequestUtil.REQUEST_VER = 2;
		SslUtileExt ssl = SslUtileExt.getInstance();
		// On success the listener gets true and the key and the server's user id are set. The key
		// is also stored in the ssl preference, and the back side gets message 9001.
		ssl.getCPri(got::add, 501);
		assertEquals(true, next());
		String key = ssl.CPri;
		assertNotNull(key);
		assertTrue(RequestUtil.getUserId().startsWith("u"));
		assertNotNull(host.back.getPreference("ssl").loadString("key", null));
		assertEquals(List.of(9001), host.back.messages);

		RequestManager.getInstance().submitRequest(echo("r1", "secret"));
		assertEquals("secret", ((Echo) next()).a);

		// The key is already held, so the callback runs before getCPri returns and no second
		// exchange happens.
		ssl.getCPri(got::add, 501);
		assertEquals(true, got.get(got.size() - 1));
		assertEquals(key, ssl.CPri);
		assertEquals(2, server.handled());

		ssl.CPri = null;
		// Brings back the same key, not a new one.
		ssl.getCPri(Host.FRONT_ID);
		assertEquals(key, ssl.CPri);
	}

	@Test
	public void failedKeyFetchIsReportedAndALaterOneRuns() throws Exception {
		RequestUtil.REQUEST_VER = 2;
		server.stop();
		SslUtileExt ssl = SslUtileExt.getInstance();
		ssl.getCPri(got::add, 501);
		assertEquals(false, next());
		server = new BackendServer();
		RequestUtil.URL = server.url();
		ssl.getCPri(got::add, 501);
		assertEquals(true, next());
		assertNotNull(ssl.CPri);
	}

	@Test
	public void removeRequestByTagCancelsIt() throws Exception {
		SCRequest<Echo> r = echo("r1", "cancelled");
		r.setTag("t");
		RequestManager.getInstance().submitRequest(r);
		// The sleep and await leave time for the cancelled request to report; only r2's result
		// arrives.
		RequestManager.getInstance().removeRequestByTag("t");
		RequestManager.getInstance().submitRequest(echo("r2", "kept"));
		assertEquals("kept", ((Echo) next()).a);
		Thread.sleep(500);
		Host.await(() -> true);
		assertEquals(1, got.size());
	}
}
