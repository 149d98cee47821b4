/*
 * Hosts the game on Android: loading the class loads both native libraries, and onCreate registers
 * the activity with native code, reads keyboard and version data, and sets the window to stay on
 * and full screen. Lifecycle events and activity results are forwarded to module_registry, with
 * AdColony paused and resumed alongside. Static methods reach the single instance stored by the
 * constructor. They report version, keyboard and screen-size data and post soft-keyboard changes
 * to the UI thread, so the version getters give real values only after onCreate has run.
 */
package org.galberen.drdestructo2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jirbo.adcolony.AdColony;

import java.util.HashMap;

import net.hockeyapp.android.metrics.MetricsManager;

import org.galrovel.android.AllegroActivity;

import uncommon.module_context;
import uncommon.module_registry;

public class Activity extends AllegroActivity implements module_context {
	/**
	 * Set by the constructor; every static method below that touches the activity dereferences it,
	 * so an Activity must have been constructed first.
	 */
	private static Activity instance;
	/**
	 * Stays false until onCreate reads the device configuration.
	 */
	private static boolean hasHardwareKeyboard;
	private String m_versionName;
	private int m_versionCode;

	static {
		// Runs once, when the class is first initialized, so both libraries are present before any
		// native method such as NativeRegisterActivity is called.
		System.loadLibrary("allegro_monolith");
		System.loadLibrary("DrDestructo2");
		hasHardwareKeyboard = false;
	}

	public Activity() {
		// The base class receives the native library's file name.
		super("libDrDestructo2.so");
		instance = this;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The name is passed in JNI slash form, e.g. "org/galberen/drdestructo2/Activity".
		NativeRegisterActivity(getClass().getName().replace(".", "/"), this);
		// True only when the device reports a QWERTY keyboard that is not hidden; ShowKeyboard
		// then leaves the soft keyboard alone.
		hasHardwareKeyboard = (instance.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY)
				&&
				(instance.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO);
		// The same object is passed both as the Android activity and as the module_context the
		// modules receive.
		module_registry.instance().on_activity_create(this, this);

        try {
        	// If the package can't be found, both fields fall back to "UNKNOWN" and 1.
        	m_versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        	m_versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
			m_versionName = "UNKNOWN";
			m_versionCode = 1;
        }
        
		MetricsManager.register(getApplication());

		// keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // hide top bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    public static ClassLoader get_classloader() {
      return Thread.currentThread().getContextClassLoader();
    }

    /**
     * True means a registered module consumed the result.
     */
    protected boolean handle_activity_result(int requestCode, int resultCode, Intent data) {
    	return module_registry.instance().handle_activity_result(this, requestCode, resultCode, data);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class only sees results that no module claimed.
		if (!handle_activity_result(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onResume() {
		super.onResume();

		// Modules resume after the base class; AdColony is resumed only if it reports being
		// configured.
		module_registry.instance().on_resume(this);
		if (AdColony.isConfigured()) {
			AdColony.resume(this);
		}

		// The immersive flags are set again on every resume, hiding the status and navigation bars
		// while the layout extends under them.
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onPause() {
    	super.onPause();

    	// AdColony is paused only when configured, mirroring onResume.
    	module_registry.instance().on_suspend(this);
    	if (AdColony.isConfigured()) {
    		AdColony.pause();
    	}
    }
    
    @Override
    public String get_device_id() {
    	return "";
    }
      
	static public void SendEvent(String eventName, HashMap<String, String> properties, HashMap<String, Double> measurements) {
		MetricsManager.trackEvent(eventName, properties, measurements);
    }
		
	/**
	 * Prefers per-axis physical dpi and falls back to densityDpi; e.g. 1920x1200 px at 320 dpi
	 * gives 6.0 by 3.75 inches, a diagonal of about 7.08, so the result is false.
	 */
	private boolean IsBigScreenImpl(int screenWidthPx, int screenHeightPx) {
	    Log.i("drdestructo2","IsBigScreenImpl "+screenWidthPx+","+screenHeightPx);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float xdpi = dm.xdpi, ydpi = dm.ydpi;
	    Log.i("drdestructo2","IsBigScreenImpl dpi "+xdpi+","+ydpi);
	    // dpi values outside (0, 10000] count as unusable, so the fallback uses densityDpi for
	    // both axes.
	    if (xdpi > 0.0f && xdpi <= 10000.0f && ydpi > 0.0f && ydpi <= 10000.0f) { 
	        float w2 = screenWidthPx/xdpi, h2 = screenHeightPx/ydpi;
	        Log.i("drdestructo2","IsBigScreenImpl screenSize2 "+w2+","+h2);
	        // Screens whose diagonal exceeds 7.1 inches count as big.
	        return Math.sqrt(w2*w2 + h2*h2) > 7.1;
	    } else {
	        Log.i("drdestructo2","IsBigScreenImpl bad dpi");
	        int sdpi = dm.densityDpi;
	        Log.i("drdestructo2","IsBigScreenImpl densityDpi "+sdpi);
	        if (sdpi > 0 && sdpi <= 10000) { 
		        float w1 = (float)screenWidthPx/sdpi, h1 = (float)screenHeightPx/sdpi;
		        Log.i("drdestructo2","IsBigScreenImpl screenSize1 "+w1+","+h1);
		        return Math.sqrt(w1*w1 + h1*h1) > 7.1;         
	        } else {
	            Log.i("drdestructo2","IsBigScreenImpl bad densityDpi");
	            // Neither density source is usable, so the screen is treated as not big.
	            return false;
	        }        
	    }
	}
	
	private void ShowKeyboardImpl() {
		// The surface must be focusable in touch mode before the input method can attach to it.
		surface.setFocusable(true);
		surface.setFocusableInTouchMode(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as HideKeyboardImpl
		// does.
		imm.showSoftInput(surface, InputMethodManager.SHOW_FORCED);
	}
	
	private void HideKeyboardImpl() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the surface's window token, so it hides whichever input method is attached to that
		// window.
		imm.hideSoftInputFromWindow(surface.getWindowToken(), 0);
	}

	static public native void NativeRegisterActivity(String className, Activity a);

	/**
	 * Static entry point that delegates to the instance stored by the constructor.
	 */
	private static boolean IsBigScreen(int w, int h) {
		return instance.IsBigScreenImpl(w, h);
	}
	
	static public boolean HasHardwareKeyboard() {
		return hasHardwareKeyboard;
	}

	/**
	 * Null until onCreate has run.
	 */
	static public String GetVersionName() {
		return instance.m_versionName;
	}
	
	static public int GetVersionCode() {
		return instance.m_versionCode;
	}
	
	/**
	 * Does nothing when a hardware keyboard was detected; otherwise the view work is posted with
	 * runOnUiThread, so this may be called from any thread.
	 */
	static public void ShowKeyboard() {
		if (!HasHardwareKeyboard()) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.ShowKeyboardImpl();
				}
			});
		}
	}
	
	/**
	 * Posted unconditionally, unlike ShowKeyboard, so it also runs when a hardware keyboard is
	 * present.
	 */
	static public void HideKeyboard() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.HideKeyboardImpl();
			}
		});
	}
}
