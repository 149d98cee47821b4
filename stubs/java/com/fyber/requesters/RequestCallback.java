// Stand-in for the Fyber ads SDK's request callback (an ad service, not rebuilt).
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {
	void onRequestError(RequestError requestError);

	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat adFormat);
}
