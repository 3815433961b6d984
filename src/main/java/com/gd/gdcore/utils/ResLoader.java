package com.gd.gdcore.utils;

import android.content.Context;

/**
 * Reads the app's resources by name, so that the SDK needs no R class of its own.
 */
public class ResLoader {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
