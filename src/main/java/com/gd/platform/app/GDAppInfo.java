/*
 * Supplies app and device details from one shared instance: the package's version code, the OS
 * release, the secure Android ID, the device model, and whether the screen counts as large.
 */
package com.gd.platform.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's and the device's details that the SDK sends.
 */
public class GDAppInfo {

    private static final GDAppInfo instance = new GDAppInfo();

    public static GDAppInfo getInstance() {
        return instance;
    }

    /**
     * The app's versionCode as text, "" when the package lookup fails.
     */
    public String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSysVersionCode() {
        return Build.VERSION.RELEASE;
    }

    public String getMachineID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSysModel() {
        return Build.MODEL;
    }

    public static boolean isPad(Context context) {
        // Keeps only the size bits of screenLayout. Large and xlarge are at or above
        // SCREENLAYOUT_SIZE_LARGE and count as a pad; small and normal do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
