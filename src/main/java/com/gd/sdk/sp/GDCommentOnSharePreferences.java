package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the SDK asks the player for a store review.
 */
public class GDCommentOnSharePreferences {

    private final SharedPreferences sp;

    public GDCommentOnSharePreferences(Context context) {
        sp = context.getSharedPreferences("gd_comment", Context.MODE_PRIVATE);
    }

    public void save(boolean commentOn) {
        sp.edit().putBoolean("commentOn", commentOn).apply();
    }
}
