/*
 * Stores an int under the key fst in the gd_facebook preferences file, the same file that holds
 * the Facebook permission setting.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class GDFacebookFstSharedPreferences {

    private final SharedPreferences sp;

    public GDFacebookFstSharedPreferences(Context context) {
        sp = context.getSharedPreferences("gd_facebook", Context.MODE_PRIVATE);
    }

    public void setFacebookFst(int fst) {
        sp.edit().putInt("fst", fst).apply();
    }
}
