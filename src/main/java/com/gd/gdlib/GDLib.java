/*
 * Holds one shared GDLib, created when the class loads. getConfigSP builds a new settings wrapper
 * on each call, and every wrapper reads the same preferences file.
 */
package com.gd.gdlib;

import android.content.Context;

import com.gd.gdlib.sp.GDConfigSharedPreferences;

public class GDLib {

    private static final GDLib instance = new GDLib();

    public static GDLib getInstance() {
        return instance;
    }

    /**
     * The SDK's stored settings.
     */
    public GDConfigSharedPreferences getConfigSP(Context context) {
        return new GDConfigSharedPreferences(context);
    }
}
