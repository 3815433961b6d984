/*
 * Sends named events to Firebase Analytics and returns the app instance ID. onInit initialises
 * Firebase, turns analytics collection on, and starts an asynchronous fetch that stores the ID in
 * appInstanceId. get only reads that field, so it returns null until the fetch succeeds. send
 * turns each string parameter into a Bundle entry, typed as a double when isNumeric accepts the
 * value.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseAdapter_report extends PluginAdapter<Plugin_entry> {
    private String appInstanceId;

    public FirebaseAdapter_report() {
        classPath2CheckEnabled = "com.google.firebase.FirebaseApp";
        name = "firebase";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("get");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        FirebaseApp.initializeApp(context);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
        // The ID arrives through a success listener only, so a failed fetch leaves appInstanceId
        // null for every later get.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnSuccessListener(s -> appInstanceId = s);
    }

    public void get(Activity context, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        ReyunGetParam reyunGetParam = new ReyunGetParam("", "", "", appInstanceId);
        Plugin_report.Result_get result = new Plugin_report.Result_get("get", "", 1, reyunGetParam);
        callback.success(result);
    }

    public void send(Activity context, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // An empty or null event code logs nothing and answers code 0 through success, not through
        // fail.
        if (!TextUtils.isEmpty(opt.evenCode)) {
            if (opt.param != null && !opt.param.isEmpty()) {
                Bundle bundle = new Bundle();
                Iterator<Map.Entry<String, String>> iterator = opt.param.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // For example, "12", "-3.5" and "7." are stored as the doubles 12.0, -3.5 and
                    // 7.0, while "abc" and ".5" stay strings.
                    if (isNumeric(entry.getValue())) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(entry.getValue()));
                    } else {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
                FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(opt.evenCode, bundle);
            } else {
                // With no parameters, the event is logged with a null bundle.
                FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(opt.evenCode, null);
            }
            callback.success(new Plugin_report.Result_send(1));
        } else {
            callback.success(new Plugin_report.Result_send(0));
        }
    }

    /**
     * The value must match in full: an optional minus, at least one digit, an optional point, then
     * more digits. Exponents and a leading plus are rejected. The pattern is compiled again on
     * every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
