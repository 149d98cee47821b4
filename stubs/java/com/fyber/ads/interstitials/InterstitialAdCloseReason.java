// Stand-in for the Fyber ads SDK's reasons an interstitial closed (an ad service, not rebuilt).
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
	ReasonUserClickedOnAd,
	ReasonUserClosedAd,
	ReasonError,
	ReasonUnknown
}
