/*
 * Robolectric tests of the game's Activity and App: module creation and request-code blocks,
 * launch from the manifest, window flags and immersive mode, the big-screen test, the soft
 * keyboard and metrics events. Calls into the game appear as "game" log lines, read through Logs.
 * Modules that work on threads of their own are waited for with Logs.await. Several tests reach
 * private members by reflection, so renaming those members breaks the tests.
 */
package org.galberen.drdestructo2;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import net.hockeyapp.android.metrics.MetricsManager;
import net.hockeyapp.android.utils.AsyncTaskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import rare.module_store;
import uncommon.module_registry;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	/**
	 * setup() runs create, start and resume, so the modules have seen on_activity_create before
	 * the test continues.
	 */
	private static Activity start() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void appStartCreatesTheModulesInOrder() throws InterruptedException {
		// Robolectric builds the application the manifest names, so this checks that the manifest
		// names App.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		// module_fyber's on_app_create looks the advertising id up on a thread of its own.
		Logs.await("rare", "AdvertisingIdClient.getAdvertisingIdInfo failed");
		// Each module has a block of request codes, in the order of App.modules: module_store's holds
		// 1001, module_fyber's starts at 1100, and module_monitor_amazon claims none of its own.
		assertTrue(module_registry.instance().handle_activity_result(null, 1001, Activity.RESULT_CANCELED, null));
		assertTrue(module_registry.instance().handle_activity_result(null, 1100, Activity.RESULT_CANCELED, null));
		// 1200 is where a third block would begin; module_monitor_amazon claims nothing there, so
		// no module answers true.
		assertFalse(module_registry.instance().handle_activity_result(null, 1200, Activity.RESULT_CANCELED, null));
		assertEquals(2, Logs.of("game").size());
		// The cancelled code 1100 is answered as a video that was not finished.
		assertEquals("show_video_result false", Logs.of("game").get(1));
	}

	@Test
	public void activityStartsFromTheManifest() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Starts the class that the launch intent names, not Activity.class directly, so a wrong
		// manifest entry fails here.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		assertEquals("NativeRegisterActivity org/galberen/drdestructo2/Activity", Logs.of("game").get(0));
		// Waits for module_fyber to finish starting off the main thread before the window is
		// checked.
		Logs.await("rare", "Initialized Fyber Ads with userID=");
		int flags = activity.getWindow().getAttributes().flags;
		// The mask keeps only the two flags under test, so other flags the window carries don't
		// matter.
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
				flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SurfaceView);
		assertEquals("1.1", Activity.GetVersionName());
		assertEquals(2, Activity.GetVersionCode());
		// Module classes loaded through get_classloader must be the same Class objects the test
		// sees.
		assertSame(module_store.class, Activity.get_classloader().loadClass("rare.module_store"));
	}

	@Test
	public void resumeHidesTheBarsAgain() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		View decor = controller.get().getWindow().getDecorView();
		// Clearing the flags acts as if the system had shown the bars; pausing and resuming must
		// set all six immersive flags again.
		decor.setSystemUiVisibility(0);
		controller.pause().resume();
		int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		assertEquals(immersive, decor.getSystemUiVisibility());
	}

	@Test
	public void resultsGoToTheModulesFirst() {
		Activity activity = start();
		// Clears the start-up lines so only this test's "game" lines count.
		ShadowLog.clear();
		// 1101 is module_fyber's ad code; cancelled, it gives show_ad_result false.
		activity.onActivityResult(1101, Activity.RESULT_CANCELED, null);
		// 7 lies outside every module's block, so it reaches the Activity's own handling and logs
		// nothing under "game".
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(asList("show_ad_result false"), Logs.of("game"));
	}

	@Test
	public void bigScreenFromDpiOrDensity() throws Exception {
		start();
		// IsBigScreen is private and static, and it takes a width and a height in pixels.
		Method isBigScreen = Activity.class.getDeclaredMethod("IsBigScreen", int.class, int.class);
		isBigScreen.setAccessible(true);
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setXdpi(320);
		display.setYdpi(320);
		// At 320 dpi, 1920 x 1200 pixels is 6 x 3.75 inches and 1920 x 1280 is 6 x 4 inches, and
		// the answer flips between them.
		assertEquals(false, isBigScreen.invoke(null, 1920, 1200));
		assertEquals(true, isBigScreen.invoke(null, 1920, 1280));
		// With xdpi at 0, densityDpi takes its place and gives the same answers.
		display.setXdpi(0);
		display.setDensityDpi(320);
		assertEquals(false, isBigScreen.invoke(null, 1920, 1200));
		assertEquals(true, isBigScreen.invoke(null, 1920, 1280));
		display.setDensityDpi(0);
		// With no dpi known at all, even a huge pixel count doesn't count as big.
		assertEquals(false, isBigScreen.invoke(null, 19200, 12800));
	}

	@Test
	public void keyboardShowsAndHidesOnTheSurface() {
		Activity activity = start();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The default Robolectric configuration has no hardware keyboard, so the soft keyboard is
		// free to show.
		assertFalse(Activity.HasHardwareKeyboard());
		Activity.ShowKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		Activity.HideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void hardwareKeyboardKeepsTheSoftOneHidden() {
		// The qualifiers expose a qwerty keyboard, so ShowKeyboard must leave the soft input
		// hidden.
		RuntimeEnvironment.setQualifiers("+keysexposed-qwerty");
		Activity activity = start();
		assertTrue(Activity.HasHardwareKeyboard());
		Activity.ShowKeyboard();
		assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void sendEventReachesMetrics() throws Exception {
		start();
		// Runs the SDK's async tasks at once, so the event is queued before the check.
		AsyncTaskUtils.setCustomExecutor(Runnable::run);
		HashMap<String, String> properties = new HashMap<>();
		properties.put("level", "3");
		HashMap<String, Double> measurements = new HashMap<>();
		measurements.put("score", 1200.0);
		Activity.SendEvent("level_won", properties, measurements);
		// The channel queues each event that MetricsManager tracks, as JSON.
		Method getChannel = MetricsManager.class.getDeclaredMethod("getChannel");
		getChannel.setAccessible(true);
		// getChannel is static, hence the null receiver; the queue's toString shows the queued
		// JSON.
		Object channel = getChannel.invoke(null);
		Field queue = channel.getClass().getDeclaredField("mQueue");
		queue.setAccessible(true);
		String queued = queue.get(channel).toString();
		assertTrue(queued, queued.contains("\"name\":\"level_won\"") && queued.contains("\"level\":\"3\"") && queued.contains("\"score\":1200"));
	}
}
