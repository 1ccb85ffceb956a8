/*
 * Writes one info log line when the SDK starts, naming the activity's class and the device ID, MAC
 * address and CPU hardware that DeviceInfo reports.
 */
package com.talsavia.ptsdk.ui;

import android.app.Activity;

import com.talsavia.ptsdk.utils.Logger;

import ly.count.android.api.DeviceInfo;

public class AnalyticsTracker {

    // logs the SDK's start with the device it runs on
    public static void init(Activity activity) {
        Logger.log("AnalyticsTracker", "SDK started in " + activity.getClass().getSimpleName()
                + ": device=" + DeviceInfo.getDeviceId()
                + ", mac=" + DeviceInfo.getMacAddress()
                + ", hardware=" + DeviceInfo.getCpuHardware());
    }
}
