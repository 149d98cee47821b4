// Stand-in for the Fyber ads SDK's ad formats (an ad service, not rebuilt).
package com.fyber.ads;

public enum AdFormat {
	REWARDED_VIDEO,
	INTERSTITIAL
}
