/*
 * Connects the app to Amazon Mobile Analytics through static state shared by all instances. The
 * lifecycle hooks store the application and activity. init, which needs the activity, reads the
 * app ID and identity pool ID from string resources and creates the analytics manager. Until that
 * succeeds, the event helpers return null or only log, and the suspend and resume hooks do
 * nothing. Afterwards, suspend pauses the session and submits queued events, while resume resumes
 * the session.
 */
package rare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.CustomMonetizationEventBuilder;

import uncommon.module;
import uncommon.module_context;

public class module_monitor_amazon implements module {
	static final String TAG = "rare";
	/**
	 * Static, so the activity from the latest on_activity_create is shared by every instance and
	 * by the static methods.
	 */
	private static Activity m_activity;
	private static Application m_app;
	private static MobileAnalyticsManager m_analytics;
	
    /**
     * Must run after on_activity_create because it dereferences m_activity; a missing resource
     * throws NotFoundException through getString(0), and on any failure m_analytics stays null.
     */
    public static void init() {
        // Load the app ID and identity pool ID from the string resources.
 	   try {
 		  Context ctx = m_activity.getApplicationContext();
          int resID = ctx.getResources().getIdentifier("monitor_amazon_appID", "string", ctx.getPackageName());
          String appID = ctx.getString(resID);
          resID = ctx.getResources().getIdentifier("monitor_amazon_identityPoolID", "string", ctx.getPackageName());
          String identityPoolID = ctx.getString(resID);
          if (appID == null || identityPoolID == null) {
        	  Log.e(TAG, "Please add strings 'monitor_amazon_appID' and 'monitor_amazon_identityPoolID' to resources!");
        	  return;
          }
          
		  m_analytics = MobileAnalyticsManager.getOrCreateInstance(
	         m_activity.getApplicationContext(), //Context
	         appID,      //App ID
	         identityPoolID         //Identity Pool ID
	         );
	        
	    } catch (Resources.NotFoundException ex) {
      	  Log.e(TAG, "Please add strings 'monitor_amazon_appID' and 'monitor_amazon_identityPoolID' to resources!");	        	
	    } catch (InitializationException ex) {
	         Log.e(TAG, "Failed to initialize Amazon Mobile Analytics", ex);
	    }
	    
 	   	Log.d(TAG, "Initialized Amazon Mobile Analytics");
    }
    
    /**
     * Returns null before init has succeeded; otherwise a new named event that is not yet
     * recorded.
     */
    public static AnalyticsEvent create_event(String name) {
    	if (m_analytics == null)
    		return null;
    	
    	EventClient eventClient = m_analytics.getEventClient();
        return eventClient.createEvent(name);
    }
    
    /**
     * Builds a monetization event with the store fixed to "Google Play"; quantity is widened to
     * double for the builder, and null is returned before init has succeeded.
     */
    public static AnalyticsEvent create_iap_event(String productID, double price, String currency, String transactionID, int quantity) {
    	if (m_analytics == null)
    		return null;

    	EventClient eventClient = m_analytics.getEventClient();
    	return CustomMonetizationEventBuilder.create(eventClient)
    		    .withStore("Google Play")
    		    .withProductId(productID)
    		    .withItemPrice(price)
    		    .withCurrency(currency)
    		    .withTransactionId(transactionID)
    		    .withQuantity((double)quantity)
    		    .build();
    }
    
    /**
     * Records and then submits right away, so each call flushes the event queue rather than
     * waiting for a later batch.
     */
    public static void send_event(AnalyticsEvent event) {
    	if (m_analytics == null)
    		Log.d(TAG, "send_event failed: m_analytics == null");
    	else {
    		m_analytics.getEventClient().recordEvent(event);
    		m_analytics.getEventClient().submitEvents();
    	}
    }
	
	/**
	 * This module launches no activities, so it keeps no request codes.
	 */
	@Override
	public void init_request_codes(int base_request_id) {
	}

	@Override
	public void on_app_create(Application app) {
		m_app = app;
	}

	@Override
	public void on_activity_create(Activity activity, module_context context) {
		m_activity = activity;
 	}

	@Override
	public void on_suspend(module_context context) {
		// Queued events are submitted on suspend so they are sent before the app is paused.
		if (m_analytics != null) {
			m_analytics.getSessionClient().pauseSession();
			// When you are done with your app for now, it
			// is important to submit any remaining events
			m_analytics.getEventClient().submitEvents();
		}
	}

	@Override
	public void on_resume(module_context context) {
		if (m_analytics != null)
			m_analytics.getSessionClient().resumeSession();
	}
	
	/**
	 * Always false, so every result falls through to other handlers.
	 */
	@Override
	public boolean handle_activity_result(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

}
