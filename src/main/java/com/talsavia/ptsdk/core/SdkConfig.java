/*
 * Loads the SDK settings from an asset properties file; if reading fails, the previous values are
 * kept except packageName. Missing version keys default to 0 and missing strings become null.
 */
package com.talsavia.ptsdk.core;

import android.content.Context;

import com.talsavia.ptsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// the SDK's settings, read from a properties file in the assets
public class SdkConfig {
    public static String apkPrefix;
    public static int localVersion;
    public static int localSdk;
    public static String versionUrl;
    public static String packageName;

    public static void init(Context context, String name) {
        // Set before reading, so it holds even if loading fails.
        packageName = context.getPackageName();
        Properties properties = new Properties();
        try {
            InputStream is = context.getAssets().open(name);
            properties.load(is);
            is.close();
        } catch (IOException e) {
            Logger.error("SdkConfig", "Cannot read the settings " + name + ": " + e);
            return;
        }
        apkPrefix = properties.getProperty("apkPrefix");
        // A non-numeric value makes parseInt throw NumberFormatException; "localVersion=7" gives
        // 7.
        localVersion = Integer.parseInt(properties.getProperty("localVersion", "0"));
        localSdk = Integer.parseInt(properties.getProperty("localSdk", "0"));
        versionUrl = properties.getProperty("versionUrl");
    }
}
