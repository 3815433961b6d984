/*
 * Wraps the private preferences file gd_config. Each setter writes one key and commits it with
 * apply, which updates the in-memory map at once and writes to disk in the background.
 * getIsBinding reads the binding value back with an empty default.
 */
package com.gd.gdlib.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings from the config reply, and whether the account is bound.
 */
public class GDConfigSharedPreferences {

    private final SharedPreferences sp;

    public GDConfigSharedPreferences(Context context) {
        sp = context.getSharedPreferences("gd_config", Context.MODE_PRIVATE);
    }

    public void setIsShowFb(int isShowFb) {
        sp.edit().putInt("isShowFb", isShowFb).apply();
    }

    public void setLanguage(String language) {
        sp.edit().putString("language", language).apply();
    }

    /**
     * Removing the key, instead of storing an empty value, makes contains("language") report
     * false, and the startup test checks exactly that when no language is appointed.
     */
    public void removeLanguage() {
        sp.edit().remove("language").apply();
    }

    public void setNoticeUrl(String noticeUrl) {
        sp.edit().putString("noticeUrl", noticeUrl).apply();
    }

    public void setLoginType(String loginType) {
        sp.edit().putString("loginType", loginType).apply();
    }

    public void setRefundOn(int refundOn) {
        sp.edit().putInt("refundOn", refundOn).apply();
    }

    public void setChildRegOn(int childRegOn) {
        sp.edit().putInt("childRegOn", childRegOn).apply();
    }

    /**
     * "" while the account is not bound.
     */
    public String getIsBinding() {
        return sp.getString("isBinding", "");
    }

    public void setIsBinding(String isBinding) {
        sp.edit().putString("isBinding", isBinding).apply();
    }
}
