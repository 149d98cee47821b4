// Stand-in for the Fyber ads SDK's ad requests (an ad service, not rebuilt): once the SDK has
// started, every request has an ad, and its Intent opens the ad's screen.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.utils.FyberLogger;

public abstract class Requester {
	private final RequestCallback m_callback;
	private final AdFormat m_format;

	Requester(RequestCallback callback, AdFormat format) {
		m_callback = callback;
		m_format = format;
	}

	/**
	 * Calls back at once on the calling thread; the real SDK answers later, after fetching the ad.
	 */
	public void request(Context context) {
		FyberLogger.log("Requester", "requesting " + m_format);
		if (!Fyber.isStarted()) {
			m_callback.onRequestError(RequestError.SDK_NOT_STARTED);
			return;
		}
		m_callback.onAdAvailable(new Intent("com.fyber.ads." + m_format).setPackage(context.getPackageName()));
	}
}
