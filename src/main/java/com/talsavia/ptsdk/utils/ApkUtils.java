/*
 * Checks whether a package is installed, starts the system installer for a downloaded APK, and
 * removes update files by name prefix. installApk reads the activity from SdkState, so that field
 * must be set before it is called.
 */
package com.talsavia.ptsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talsavia.ptsdk.core.state.SdkState;

import java.io.File;

public class ApkUtils {
    private static final String TAG = "ApkUtils";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException for a package that is not installed gives the false result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // opens the installer for the APK at path, from the registered activity
    public static void installApk(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error(TAG, "No APK to install: " + path);
            return;
        }
        Logger.log(TAG, "Install " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkState.activity.startActivity(intent);
    }

    // deletes the old update APKs in dir, whose names start with prefix
    public static void deleteFile(String dir, String prefix) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir does not exist or is not a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Matching is by name start only, so any file with the prefix is deleted whatever its
            // type; the log shows whether each delete worked.
            if (file.getName().startsWith(prefix)) {
                Logger.log(TAG, "Delete " + file + ": " + file.delete());
            }
        }
    }
}
