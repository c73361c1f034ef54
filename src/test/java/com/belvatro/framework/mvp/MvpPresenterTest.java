/*
 * Checks MvpPresenterBase's view binding and its event-bus use. Attach and detach set and clear
 * mMvpView, and a registered presenter receives posted events in onEvent, either at once or after
 * a delay, until it unregisters.
 */
package com.belvatro.framework.mvp;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MvpPresenterTest {
	public static class Presenter extends MvpPresenterBase<IMvpView> {
		final List<String> events = new ArrayList<String>();

		public void onEvent(String event) {
			events.add(event);
		}
	}

	@Test
	public void presenterHoldsItsViewAndReceivesItsEvents() {
		Presenter p = new Presenter();
		IMvpView view = new IMvpView() {
		};
		p.attachView(view);
		assertSame(view, p.mMvpView);
		p.detachView();
		assertNull(p.mMvpView);

		p.regToEventBus();
		// Asserted without idling the looper, so postEvent must deliver on the calling thread.
		p.postEvent("now");
		assertEquals(List.of("now"), p.events);
		p.postEventDelay("later", 1000);
		// Looper time is advanced by hand: 999 ms is one short of the delay, and the last
		// millisecond releases the event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(List.of("now"), p.events);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of("now", "later"), p.events);

		p.unRegFromEventBus();
		// Once unregistered, the presenter gets nothing from a post, so the count stays at two.
		p.postEvent("gone");
		assertEquals(2, p.events.size());
	}
}
