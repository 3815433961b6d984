/*
 * Writes debug messages to logcat under the GDDebug tag and does not use the context.
 */
package com.gd.gdlib.util;

import android.content.Context;
import android.util.Log;

public class GDDebug {

    private static final String TAG = "GDDebug";

    public static void debug(Context context, String message) {
        Log.d(TAG, message);
    }
}
