package com.gd.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class GDUtil {

    /**
     * The device's language and country, for example "en-US".
     */
    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), -1 with none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
