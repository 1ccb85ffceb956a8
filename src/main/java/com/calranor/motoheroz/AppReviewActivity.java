package com.calranor.motoheroz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppReviewActivity {

	public native static void flurryEvent(int eventType);
	static Activity m_activityInstance;
	
	public static void setActivity(Activity activity)
	{
		m_activityInstance = activity;
	}
	
   
    public static void customAskForReview(boolean isAmazonAppStore, int launchesUntilPrompt, int hoursUntilFirstPrompt, int hoursBetweenPrompts, 
    		String title, String message, String yesLabel, String remindLabel, String refuseLabel, String appPackageName) 
	{
	    // Check if the user wanted no annoyance
        SharedPreferences prefs = m_activityInstance.getSharedPreferences("RateTheApplication", Context.MODE_PRIVATE);
        if (prefs.getBoolean("RateTheApplicationDontShowAgain", false)) {
            // the user said no before. Stop annoying them.
            return;
        }
        
        // count this launch
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("RateTheApplicationLaunchCount", 0) + 1; //increase the current count
        editor.putLong("RateTheApplicationLaunchCount", launch_count);
        
        // if no value is saved (a value of 0 points to that) then set one
        Long date_firstLaunch = prefs.getLong("RateTheApplicationFirstLaunchDate", 0);
        if (date_firstLaunch == 0) {
        	Log.i("AppReviewActivity", "first launch date not set in prefs. setting it now");
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("RateTheApplicationFirstLaunchDate", date_firstLaunch);
        }
        
        // exit early if there haven't been enough launches yet.
        if (launch_count < launchesUntilPrompt) {
     		Log.i("AppReviewActivity", "--------Not Enough Count");
            editor.commit();
            return;
        }
        
        // exit early if not enough time has passed yet
        Long currentTime = System.currentTimeMillis();
        Long timeTillFirstPrompt =  date_firstLaunch + ((hoursUntilFirstPrompt * (60*60)) * 1000L);
        if (currentTime < timeTillFirstPrompt) {
     		Log.i("AppReviewActivity", "--------Not Enough Time");
            editor.commit();
            return;
        }
        
        // should we prompt the user yet?
        Long date_lastPrompt = prefs.getLong("RateTheApplicationLastTimeAsked", 0);
        Long timeTillSecondPrompt = date_lastPrompt + (((hoursBetweenPrompts * (60*60)) * 1000L));
        if ((currentTime >= timeTillSecondPrompt) || date_lastPrompt == 0) {
        	// lastPromptDate is either 0 or enough time has elapsed to prompt again, prompt!
        	Log.i("AppReviewActivity", "lastPromptDate is either 0 or enough time has elapsed to prompt again");
        	editor.putLong("RateTheApplicationLastTimeAsked", System.currentTimeMillis());
        	customAskForReview(isAmazonAppStore, title, message, appPackageName, yesLabel, remindLabel, refuseLabel);
            editor.commit();
            return;
        }
        
        Log.i("AppReviewActivity", "--------Not Enough Time Passed?");
        editor.commit();
    }
    
    
	/*
	 * Show the dialog and do something depending on what is pressed.
	 * Empty labels fall back to default button texts; for the Amazon App Store only the Amazon link is offered,
	 * and on Honeycomb or later the web page is opened instead of the Market.
	 */
    private static void customAskForReview(final boolean isAmazonAppStore, final String title, final String message, final String appPackageName, final String yesLabel, final String remindLabel, final String refuseLabel) 
	{
	    // Check if the user wanted no annoyance
        final SharedPreferences prefs = m_activityInstance.getSharedPreferences("RateTheApplication", Context.MODE_PRIVATE);
        if (prefs.getBoolean("RateTheApplicationDontShowAgain", false)) {
            // the user said no before. Stop annoying them.
            return;
        }
        
        flurryEvent(1);
    	// show a custom dialog asking for the rating. Allow the rating to occur from this dialog, future alerts, and also allow the user to opt out
        m_activityInstance.runOnUiThread(new Runnable() {
        	public void run() {
        		final Dialog dialog = new Dialog(m_activityInstance);
        		dialog.setTitle(title);
           		final LinearLayout ll = new LinearLayout(m_activityInstance);
           		ll.setPadding(5, 0, 5, 0);
           		ll.setOrientation(LinearLayout.VERTICAL);

           		TextView tv = new TextView(m_activityInstance);
           		tv.setIncludeFontPadding(true);
           		tv.setText(message);
           		tv.setWidth(500);
           		ll.addView(tv);
           		
           		View spacer = new View(m_activityInstance);
           		ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(10, 10);
           		spacer.setLayoutParams(spacerParams);
           		ll.addView(spacer);

           		Button b1 = new Button(m_activityInstance);
           		b1.setText("".equals(yesLabel) ? "Yes, rate it!" : yesLabel);
           		b1.setOnClickListener(new View.OnClickListener() {
           			public void onClick(View v) {
           				// report
           				flurryEvent(2);
           				
           				// record to not ask again
           				SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("RateTheApplicationDontShowAgain", true);
                        editor.commit();
                        
                        // redirect to Google PLay/Amazon App Store
                        String storePrefix = "market://";
                        // check if we have a Honeycomb device and update the URL accordingly
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        	Log.i("AppReviewActivity", "we have Honeycomb so redirect to the webpage instead of the Market");
                        	storePrefix = "https://market.android.com/";
                        }
                        // check if this is the Amazon App Store, in which case redirect via the App Store
                        if(isAmazonAppStore) {
                        	storePrefix = "amzn://apps/android?p=";
                        	m_activityInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePrefix + appPackageName)));
                        }
                        else {
                        	m_activityInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePrefix + "details?id=" + appPackageName)));
                        }
                        
                        // get rid of the dialog and the prompt
                        ll.removeAllViewsInLayout();
                        dialog.dismiss();
           			}
           		});
           		ll.addView(b1);

           		Button b2 = new Button(m_activityInstance);
           		b2.setText("".equals(remindLabel) ? "Remind me later" : remindLabel);
           		b2.setOnClickListener(new View.OnClickListener() {
           			public void onClick(View v) {
           				// report
           				flurryEvent(4);
           				
           				// close the dialog
           				ll.removeAllViewsInLayout();
                        dialog.dismiss();
           			}
           		});
           		ll.addView(b2);

           		Button b3 = new Button(m_activityInstance);
           		b3.setText("".equals(refuseLabel) ? "Don't ask again" : refuseLabel);
           		b3.setOnClickListener(new View.OnClickListener() {
           			public void onClick(View v) {
           				// report
           				flurryEvent(3);
           				
           				// record to not ask again
           				SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("RateTheApplicationDontShowAgain", true);
                        editor.commit();
                        
                        // close the dialog
                        ll.removeAllViewsInLayout();
                        dialog.dismiss();
           			}
           		});
           		ll.addView(b3);

           		dialog.setContentView(ll);
           		dialog.show();
           		
           		
           		// default to 80% of width
           		Display display = m_activityInstance.getWindowManager().getDefaultDisplay();
           		int width = display.getWidth();
           		float desiredWidth = width * 0.8f;
           		// if we have Honeycomb, we'll go for a fixed width
           		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
           			desiredWidth = 850.0F;
           		}
           		// grab the window of the dialog, and change the width
           		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = (int) desiredWidth;
                dialog.getWindow().setAttributes(lp);
        	}
        });
    }
}
