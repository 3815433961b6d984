/*
 * Keeps the comma-joined permissions under the key permission in the gd_facebook file, beside fst.
 * After the check, the startup test expects public_profile,email here.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Facebook permissions to ask for, joined with commas.
 */
public class GDFacebookPermissionSharedPreferences {

    private final SharedPreferences sp;

    public GDFacebookPermissionSharedPreferences(Context context) {
        sp = context.getSharedPreferences("gd_facebook", Context.MODE_PRIVATE);
    }

    public void setFacebookPermission(String permission) {
        sp.edit().putString("permission", permission).apply();
    }
}
