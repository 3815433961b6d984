/*
 * Stores the auto-login flag in the gd_login preferences file, which also holds isCancel.
 */
package com.gd.sdk.sp;

import android.content.Context;

public class GDAutoLoginSharePreferences {

    public static void saveAutoLogin(Context context, boolean autoLogin) {
        context.getSharedPreferences("gd_login", Context.MODE_PRIVATE).edit().putBoolean("autoLogin", autoLogin).apply();
    }
}
