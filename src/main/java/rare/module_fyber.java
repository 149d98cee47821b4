/*
 * Wraps Fyber interstitial and rewarded-video ads for native code. on_app_create fetches the
 * advertising ID on a background thread. init starts the SDK once both that ID and the activity
 * from on_activity_create are known, whichever arrives second. request_ad and request_video do
 * nothing before then; their callbacks cache an Intent and report availability to native code.
 * show_ad and show_video launch the cached Intent with this module's request code, and
 * handle_activity_result converts the returned result into a native success flag.
 */
package rare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.LoggerListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import uncommon.module;
import uncommon.module_context;

public class module_fyber implements module {
	/**
	 * Implemented natively; they report whether a request found an ad and whether a shown ad
	 * succeeded.
	 */
	public native void request_ad_result(boolean success);
	public native void request_video_result(boolean success);
	public native void show_ad_result(boolean success);
	public native void show_video_result(boolean success);
	
	static final String TAG = "rare";

	/**
	 * Created once by the static initializer, and replaced by any later construction, so
	 * instance() returns the most recently built object.
	 */
	private static module_fyber m_instance = new module_fyber(); 
	public module_fyber() {
		m_instance = this;
	}

	public static module_fyber instance() {
		return m_instance;
	}

	/**
	 * Returns silently until init has succeeded; the Fyber request itself is started on the UI
	 * thread.
	 */
	public void request_video() {
		if (!m_initialized || m_activity == null)
			return;
		m_activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {		
				RewardedVideoRequester.create(new RequestCallback() {
				    @Override
				    public void onRequestError(RequestError requestError) {
				    	Log.d(TAG, "Fyber Ads video request error: "+requestError.getDescription());
						request_video_result(false);
				    }
	
				    @Override
				    public void onAdAvailable(Intent intent) {
				    	Log.d(TAG, "Fyber Ads: video ad is available");
				    	// Only the latest available video is kept; a later successful request
				    	// overwrites it.
				    	m_cachedVideo = intent;
						request_video_result(true);
				    }
	
				    @Override
				    public void onAdNotAvailable(AdFormat adFormat) {
				    	Log.d(TAG, "Fyber Ads: video ad is NOT available");
						request_video_result(false);
				    }
				}).request(m_activity);
		    }
		});
	}
	
	private static int REWARDED_VIDEO_REQUEST_CODE;
	/**
	 * Returns false when nothing is cached; the Intent is cleared after launching, so each cached
	 * ad is shown at most once and another request_video is needed.
	 */
	public boolean show_video() {
        if (m_cachedVideo == null)
        	return false;
        m_activity.startActivityForResult(m_cachedVideo, REWARDED_VIDEO_REQUEST_CODE);
        m_cachedVideo = null;
        return true;
	}

	public void request_ad() {
		if (!m_initialized || m_activity == null)
			return;
		m_activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {		
		    	InterstitialRequester.create(new RequestCallback() {
				    @Override
				    public void onRequestError(RequestError requestError) {
				    	Log.d(TAG, "Fyber Ads interstitial request error: "+requestError.getDescription());
						request_ad_result(false);
				    }
	
				    @Override
				    public void onAdAvailable(Intent intent) {
				    	Log.d(TAG, "Fyber Ads: interstitial ad is available");
				    	m_cachedAd = intent;
						request_ad_result(true);
				    }
	
				    @Override
				    public void onAdNotAvailable(AdFormat adFormat) {
				    	Log.d(TAG, "Fyber Ads: interstitial ad is NOT available");
						request_ad_result(false);
				    }
				}).request(m_activity);
		    }
		});
	}
	
	/**
	 * Set by init_request_codes to one above the video code.
	 */
	private static int AD_REQUEST_CODE;
	/**
	 * Unlike show_video, it gives the caller no sign when nothing is cached.
	 */
	public void show_ad() {
        if (m_cachedAd == null)
            return;
        m_activity.startActivityForResult(m_cachedAd, AD_REQUEST_CODE );
        m_cachedAd = null;
	}
	
	/**
	 * Uses two consecutive codes from the base: e.g. base 100 gives video 100 and interstitial
	 * 101, which handle_activity_result matches.
	 */
	@Override
	public void init_request_codes(int base_request_id) {
		REWARDED_VIDEO_REQUEST_CODE = base_request_id + 0;
		AD_REQUEST_CODE = base_request_id + 1;
	}
	
	private Application m_app;
	/**
	 * volatile because the UI thread writes these fields while the advertising-ID thread reads or
	 * writes them.
	 */
	private volatile Activity m_activity;
	private String m_appID = null;
	private String m_securityToken = null;
	private volatile String m_userID;
	/**
	 * Set only after the SDK has been started, so init never starts it twice.
	 */
	private Boolean m_initialized = false;
	private void init() {
		// Waits until both inputs exist; a failed advertising-ID lookup still delivers a non-null
		// ID, so initialization can go ahead.
		if (m_userID == null || m_activity == null || m_initialized)
			return;

		try {
			Context ctx = m_activity.getApplicationContext();
			// getIdentifier gives 0 for a missing name and getString(0) throws NotFoundException,
			// caught below; init then returns with m_initialized false, so a later call can retry.
			int resID = ctx.getResources().getIdentifier("fyber_appID", "string", ctx.getPackageName());
			m_appID = ctx.getString(resID);
			resID = ctx.getResources().getIdentifier("fyber_securityToken", "string", ctx.getPackageName());
			m_securityToken = ctx.getString(resID);
			if (m_appID == null || m_securityToken == null) {
				Log.e(TAG, "Please add strings 'fyber_appID' to resources!");
				return;
			}
		} catch (Resources.NotFoundException ex) {
			Log.e(TAG, "Please add strings 'fyber_appID' and 'fyber_securityToken' to resources!");
			return;
		}

		// The advertising ID becomes the Fyber user ID, and the user is not notified when the
		// start completes.
		Fyber.with(m_appID, m_activity)
			.withSecurityToken(m_securityToken)
			.withUserId(m_userID)
			.start().notifyUserOnCompletion(false);
		
		m_initialized = true;
		Log.d(TAG, "Initialized Fyber Ads with userID="+m_userID);
	}
	
	/**
	 * Runs on the background thread; init is posted to the UI thread, and if no activity is stored
	 * yet, on_activity_create runs it later.
	 */
	public void on_user_id_init(String id) {
		m_userID = id;
		if (m_activity != null) {
			m_activity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {		
			    	init();
			    }
			});
		}
	}
	
	@Override
	public void on_app_create(Application app) {
		// The advertising ID may not be read on the main thread, as the IllegalStateException
		// handler below reflects, so it is fetched on a new thread.
		new Thread(new UserIDThread(app, this)).start();
		m_app = app;
	}

	@Override
	public void on_activity_create(Activity activity, module_context context) {
		// Logging is enabled and init attempted here; init goes ahead only if the user ID has
		// already arrived.
		m_activity = activity;

		FyberLogger.enableLogging(true);
    	FyberLogger.addLoggerListener(new LogListener());	//this will be printed to the Android console

		init();
	}

	@Override
	public void on_suspend(module_context context) {
	}

	@Override
	public void on_resume(module_context context) {
	}
	
	@Override
	public boolean handle_activity_result(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		boolean handled = false;
		// Other request codes return false so the activity passes them to its base class.
		if (requestCode == AD_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Clicking or closing the interstitial counts as success; an error or unknown
				// reason counts as failure, as does any result code other than RESULT_OK.
				InterstitialAdCloseReason result = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
				boolean success = false;
				switch (result) {
				case ReasonUserClickedOnAd:
					success = true;
					break;
				case ReasonUserClosedAd:
					success = true;
					break;
				case ReasonError:
					success = false;
					break;
				case ReasonUnknown:
					success = false;
					break;
				}
				Log.d(TAG,"resultCode=" +result+" error="+(String) data.getSerializableExtra("ERROR_MESSAGE"));
			    show_ad_result(success);					
		    } else {
		    	show_ad_result(false);
		    }
			handled = true;
		} else if (requestCode == REWARDED_VIDEO_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The status string is first mapped to a local code; only CLOSE_FINISHED reports
				// success, while aborted, error and unrecognised values report failure.
				String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
				final int CLOSE_FINISHED = 0;
				final int CLOSE_ABORTED = 1;
				final int ERROR = 2;
				int result = -1;
				switch (engagementResult) {
				case "CLOSE_FINISHED":
				    result = CLOSE_FINISHED;
				    break;
				case "CLOSE_ABORTED":
					result = CLOSE_ABORTED;
				    break;
				case "ERROR":
				    result = ERROR;
				    break;
				}
				switch (result) {
				case CLOSE_FINISHED:
					show_video_result(true);
					break;
				case CLOSE_ABORTED:
				    show_video_result(false);
				    break;
				case ERROR:
				    show_video_result(false);
				    break;
				default:
				    Log.d(TAG, "module_fyber.handle_activity_result: unknown video ad result "+engagementResult);
				    show_video_result(false);
				    break;
				}
		    } else {
		    	show_video_result(false);
		    }
			handled = true;			
		}
		return handled;
	}

	private class LogListener implements LoggerListener {
		@Override
		public void log(FyberLogger.Level level, String tag, String message, Exception exception) {
			// Only the message is forwarded; level, tag and exception are dropped.
			Log.i(TAG, "Fyber: "+message);
		}
	}
	
	private class UserIDThread implements Runnable {
		private Application m_app;
		private module_fyber m_module;
		public UserIDThread(Application app, module_fyber module) {
			m_app = app;
			m_module = module;
		}
		@Override
		public void run() {
	          // If the lookup throws, the initial value is passed on, so on_user_id_init is still
	          // called.
	          AdvertisingIdClient.Info adInfo = null;
	          String userID = "";

			  try {
				  adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_app);
				  userID = adInfo.getId();
	          } catch (IllegalStateException ex) {
	              Log.e(TAG, "Don't call AdvertisingIdClient.getAdvertisingIdInfo on main thread");
	          } catch (Exception e) {
	              Log.e(TAG, "AdvertisingIdClient.getAdvertisingIdInfo failed: "+e);
	          }

	          m_module.on_user_id_init(userID);
		 }
	}
	
	/**
	 * Set by the request callbacks and cleared by show_ad and show_video.
	 */
	private Intent m_cachedAd;
	private Intent m_cachedVideo;
}
