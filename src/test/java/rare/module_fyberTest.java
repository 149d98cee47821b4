/*
 * Tests module_fyber as the app starts it: the SDK starts once with the user id and the app id,
 * doesn't start without the app id strings, and reports rewarded video and interstitial outcomes
 * as "game" log lines. The shared instance starts off the main thread, so every test waits for it
 * first. Outcomes travel as activity results with the module's request codes and go through the
 * Activity's onActivityResult, as they do at run time.
 */
package rare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;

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
public class module_fyberTest {
	// module_fyber's block of request codes is the second of the registry's.
	private static final int VIDEO_REQUEST_CODE = 1100;
	/**
	 * The second code of module_fyber's block, 1100 + 1.
	 */
	private static final int AD_REQUEST_CODE = 1101;

	private Activity activity;
	private module_fyber fyber;

	@Before
	public void start() throws InterruptedException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The tests below rely on results sent to the Activity reaching this instance.
		fyber = module_fyber.instance();
		// The user id comes from a thread of the app's start.
		Logs.await("rare", "Initialized Fyber Ads with userID=");
	}

	@Test
	public void startsOnceWithTheUserIdAndTheActivity() {
		// Without Play services the user id is empty; the app id is the string resource.
		assertTrue(Logs.of("rare").contains("Fyber: SDK started for app 00000 and user ''"));
		// A second start line would mean the SDK had been started twice.
		assertEquals(1, Logs.of("rare").stream().filter(line -> line.startsWith("Initialized Fyber Ads")).count());
	}

	@Test
	public void startsNothingWithoutTheAppId() {
		ShadowLog.clear();
		// A fresh module, not the shared one, so its failure leaves the other tests' instance
		// untouched.
		module_fyber other = new module_fyber();
		// The user id is given directly, so the missing app id is the only reason left not to
		// start.
		other.on_user_id_init("user");
		other.on_activity_create(new android.app.Activity() {
			@Override
			public Context getApplicationContext() {
				// Resources looked up for another package: the string names are missing.
				return new ContextWrapper(activity.getApplication()) {
					@Override
					public String getPackageName() {
						return "other.app";
					}
				};
			}
		}, null);
		assertTrue(Logs.of("rare").contains("Please add strings 'fyber_appID' and 'fyber_securityToken' to resources!"));
		// Without the strings the SDK is never started, and only the hint is logged.
		assertFalse(Logs.of("rare").stream().anyMatch(line -> line.startsWith("Initialized Fyber Ads")));
	}

	@Test
	public void videoIsRequestedShownAndRewardedOnlyWhenFinished() {
		ShadowLog.clear();
		// The request is answered at once as "request_video_result true".
		fyber.request_video();
		assertTrue(fyber.show_video());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// show_video starts the video screen for a result under code 1100 and logs nothing itself.
		assertEquals(VIDEO_REQUEST_CODE, started.requestCode);
		// The requested video was used by the first show, so a second show fails until the next
		// request.
		assertFalse(fyber.show_video());

		// Only CLOSE_FINISHED is answered true; CLOSE_ABORTED and a cancelled result without data
		// both give false.
		activity.onActivityResult(VIDEO_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		activity.onActivityResult(VIDEO_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
		activity.onActivityResult(VIDEO_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(asList("request_video_result true", "show_video_result true", "show_video_result false", "show_video_result false"),
				Logs.of("game"));
	}

	@Test
	public void interstitialIsRequestedShownAndClosed() {
		ShadowLog.clear();
		fyber.request_ad();
		fyber.show_ad();
		// show_ad starts the ad for a result under code 1101 and logs nothing itself.
		assertEquals(AD_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// A user close counts as shown, giving true; ReasonError gives false.
		activity.onActivityResult(AD_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd));
		activity.onActivityResult(AD_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError));
		assertEquals(asList("request_ad_result true", "show_ad_result true", "show_ad_result false"), Logs.of("game"));
	}
}
