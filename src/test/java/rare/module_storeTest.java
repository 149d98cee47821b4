package rare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.List;

import org.galberen.drdestructo2.Activity;
import org.galberen.drdestructo2.Logs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class module_storeTest {
	private Activity activity;
	private InAppBillingService service;

	@Before
	public void start() throws Exception {
		// module_store keeps its connection in static fields, which outlive a test.
		for (String name : new String[] {"m_service_conn", "m_service"}) {
			Field field = module_store.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		service = new InAppBillingService(activity);
		// Drops the lines logged while the Activity started, so only this test's "game" lines
		// count.
		ShadowLog.clear();
	}

	/**
	 * Puts the stand-in on the device as the Play Store's billing service, then binds to it.
	 */
	private void initWithBillingService() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
		module_store.init();
		// Runs the service connection callback, which is posted to the main looper, so the store
		// is ready afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readyOnlyWithABillingService() {
		// Nothing resolves the bind intent yet, so init reports that no service is available.
		module_store.init();
		assertEquals(asList("on_error Billing service unavailable on device."), Logs.of("game"));
		assertFalse(module_store.is_ready());
		initWithBillingService();
		assertTrue(module_store.is_ready());
	}

	@Test
	public void productsThenOwnedPurchases() throws Exception {
		// 1990000 micros is 1.99 USD; the listed title drops the " (My Game)" suffix, and
		// "unknown" has no details and is skipped.
		service.addProduct("gold", "Gold Pack (My Game)", "A pile of gold", 1990000, "USD");
		service.addProduct("gems", "Gems", "Ten gems", 990000, "USD");
		String gold = service.addPurchase("gold");
		String gems = service.addPurchase("gems");
		initWithBillingService();
		module_store.request_products(new String[] {"gold", "gems", "unknown"});
		List<String> log = Logs.of("game");
		assertEquals(asList("on_products_begin", "on_product gold Gold Pack A pile of gold USD1.99 1.99 USD",
				"on_product gems Gems Ten gems USD0.99 0.99 USD", "on_products_end"), log.subList(0, 4));
		// One owned item a page: both pages are read.
		assertEquals(6, log.size());
		assertTrue(log.get(4).matches("on_product_purchased gold \\Q" + gold + "\\E \\S+ order.1 true"));
		assertTrue(log.get(5).matches("on_product_purchased gems \\Q" + gems + "\\E \\S+ order.2 true"));
	}

	@Test
	public void purchaseResults() throws Exception {
		initWithBillingService();
		module_store.purchase_product("gold", 199);
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// 1001 is module_store's request code for the purchase screen.
		assertEquals(1001, request.requestCode);
		assertNotNull(request.intentSender);

		String purchase = service.addPurchase("gold");
		// OK with purchase data and a signature is reported as purchased, with order.1 from the
		// purchase data.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", "signature"));
		// Response codes 1, 7 and 5 become cancel, owned and error in that order.
		for (int code : new int[] {1, 7, 5})
			activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", code));
		// A cancelled result with no data at all is reported as invalid data.
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertEquals(asList("on_product_purchased gold " + purchase + " signature order.1 false", "on_purchase_error gold cancel",
				"on_purchase_error gold owned", "on_purchase_error gold error", "on_purchase_error gold Invalid data."), Logs.of("game"));
	}

	@Test
	public void closePurchaseConsumesARecordedOrder() throws Exception {
		service.addPurchase("gold");
		initWithBillingService();
		// Reads the owned purchases so module_store knows order.1 and its token.
		module_store.get_purchased();
		ShadowLog.clear();
		module_store.close_purchase("order.1");
		// order.1 is still known to module_store, but the service has already consumed it and
		// answers not owned, so the consume fails.
		module_store.close_purchase("order.1");
		// order.9 was never read from the service, so it isn't found.
		module_store.close_purchase("order.9");
		assertEquals(asList("on_product_consumed order.1", "on_consume_error Failed to consume purchase.",
				"on_consume_error Transaction not found."), Logs.of("game"));
	}
}
