// Stand-in for the Flurry SDK's FlurryAdType: the kind of ad offered to shouldDisplayAd.
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER
}
