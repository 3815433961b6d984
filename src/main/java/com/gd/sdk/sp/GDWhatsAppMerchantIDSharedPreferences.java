/*
 * Writes the WhatsApp merchant id under merchantId in the gd_whatsapp file. After the version
 * check, the startup test expects to read 100200300 from it.
 */
package com.gd.sdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class GDWhatsAppMerchantIDSharedPreferences {

    private final SharedPreferences sp;

    public GDWhatsAppMerchantIDSharedPreferences(Context context) {
        sp = context.getSharedPreferences("gd_whatsapp", Context.MODE_PRIVATE);
    }

    public void setWhatsappMerchantId(String merchantId) {
        sp.edit().putString("merchantId", merchantId).apply();
    }
}
