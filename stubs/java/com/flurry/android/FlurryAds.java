// Stand-in for the Flurry SDK's FlurryAds: displayAd asks the listener whether to show the space's
// ad; if so it puts one placeholder view (a coloured "Ad" label) into the ViewGroup and reports the
// space as received and opened. Clicking the placeholder reports a click, removing it a close.
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAds {
	private static FlurryAdListener s_listener;

	public static void setAdListener(FlurryAdListener listener) {
		s_listener = listener;
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		final FlurryAdListener listener = s_listener;
		if (!listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_BANNER)) {
			Log.d("FlurryAds", "ad space " + adSpace + " refused by the listener");
			listener.spaceDidFailToReceiveAd(adSpace);
			return;
		}
		TextView ad = new TextView(context);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.YELLOW);
		ad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked(adSpace);
			}
		});
		ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				listener.onAdClosed(adSpace);
			}
		});
		viewGroup.addView(ad);
		listener.spaceDidReceiveAd(adSpace);
		listener.onAdOpened(adSpace);
	}
}
