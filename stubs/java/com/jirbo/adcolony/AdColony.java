// Stand-in for the AdColony ads SDK (an ad service, not rebuilt). Nothing in the project
// configures it, so it is never configured.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static boolean isConfigured() {
		return false;
	}

	/**
	 * Does nothing here, unlike AdColony's, which tracks the resumed activity.
	 */
	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
