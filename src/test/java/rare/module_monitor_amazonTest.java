package rare;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.galberen.drdestructo2.Activity;
import org.galberen.drdestructo2.Logs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class module_monitor_amazonTest {
	private ActivityController<Activity> controller;

	@Before
	public void start() throws Exception {
		// module_monitor_amazon keeps its client in a static field, which outlives a test.
		Field analytics = module_monitor_amazon.class.getDeclaredField("m_analytics");
		analytics.setAccessible(true);
		// Cleared before the Activity is built; building it doesn't create the client again, as
		// nothingIsSentBeforeInit shows.
		analytics.set(null, null);
		controller = Robolectric.buildActivity(Activity.class).setup();
	}

	@Test
	public void nothingIsSentBeforeInit() {
		assertNull(module_monitor_amazon.create_event("level_won"));
		// A null event with no client only logs the failure; nothing is thrown.
		module_monitor_amazon.send_event(null);
		assertTrue(Logs.of("rare").contains("send_event failed: m_analytics == null"));
	}

	@Test
	public void eventsAreRecordedAndSubmitted() {
		module_monitor_amazon.init();
		assertTrue(Logs.of("rare").contains("Initialized Amazon Mobile Analytics"));
		// send_event records the event and submits it, since the submitted line is there at once.
		module_monitor_amazon.send_event(module_monitor_amazon.create_event("level_won"));
		module_monitor_amazon.send_event(module_monitor_amazon.create_iap_event("gold", 1.99, "USD", "order.1", 2));
		assertTrue(Logs.of("MobileAnalytics").contains("submitted level_won {} {}"));
		// Attributes and metrics print in name order; the quantity 2 becomes 2.0 as a metric, and
		// create_iap_event adds the store itself.
		assertTrue(Logs.of("MobileAnalytics").contains(
				"submitted purchase {currency=USD, product_id=gold, store=Google Play, transaction_id=order.1} {item_price=1.99, quantity=2.0}"));
	}

	@Test
	public void sessionFollowsTheActivity() {
		module_monitor_amazon.init();
		// Pausing the Activity records a session pause and submits it right away.
		controller.pause();
		assertTrue(Logs.of("MobileAnalytics").contains("submitted session.pause {} {}"));
		controller.resume();
		module_monitor_amazon.send_event(module_monitor_amazon.create_event("level_won"));
		// Checked after send_event, which submits everything queued since the resume.
		assertTrue(Logs.of("MobileAnalytics").contains("submitted session.resume {} {}"));
	}
}
