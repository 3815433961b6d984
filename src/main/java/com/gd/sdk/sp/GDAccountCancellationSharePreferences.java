package com.gd.sdk.sp;

import android.content.Context;

/**
 * Whether the member centre offers to cancel the account.
 */
public class GDAccountCancellationSharePreferences {

    public static void saveIsCancel(Context context, boolean isCancel) {
        context.getSharedPreferences("gd_login", Context.MODE_PRIVATE).edit().putBoolean("isCancel", isCancel).apply();
    }
}
