/*
 * Reports events and ad revenue to the Adjust SDK and hands back the Google advertising ID.
 * Initialisation is lazy: send, sendAd and get each call doInit on first use with opt.appToken.
 * doInit configures the SDK, hooks activity resume and pause into Adjust, and starts an
 * asynchronous read of the advertising ID into googleAdId. isInited is then set, so the token from
 * the first call is the one used, and later tokens are ignored.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;

public class AdjustAdapter_report extends PluginAdapter<Plugin_entry> {
    /**
     * Filled asynchronously by doInit's OnDeviceIdsRead callback; it is null until that callback
     * runs.
     */
    private String googleAdId;

    public AdjustAdapter_report() {
        classPath2CheckEnabled = "com.adjust.sdk.AdjustConfig";
        name = "adjust";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("sendAd");
        apiList.add("get");
    }

    private void doInit(Context context, String appToken) {
        // Environment, URL strategy and log level are fixed in code; no option passed by callers
        // changes them.
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setUrlStrategy(AdjustConfig.URL_STRATEGY_CHINA);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Callbacks go on the Application so Adjust sees resume and pause of every activity. A
        // context that is neither an Application nor an Activity gets no session tracking. The
        // calling activity is already resumed, so Adjust is told of it at once.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        } else if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            Adjust.onResume();
        }
        Adjust.getGoogleAdId(context.getApplicationContext(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                AdjustAdapter_report.this.googleAdId = googleAdId;
            }
        });
        // Set only after setup finishes, so an exception inside doInit leaves isInited false and
        // the next call retries initialisation.
        isInited = true;
    }

    public void sendAd(Activity context, Plugin_report.Opt_sendAd opt, Callback<Plugin_report.Result_sendAd> callback) {
        if (!isInited) {
            doInit(context, opt.appToken);
        }

        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // Currency falls back to USD when opt.currency is empty or null. Network, unit and
        // placement come straight from opt under a fixed source string.
        adjustAdRevenue.setRevenue(opt.revenue, TextUtils.isEmpty(opt.currency) ? "USD" : opt.currency);
        adjustAdRevenue.setAdRevenueNetwork(opt.networkName);
        adjustAdRevenue.setAdRevenueUnit(opt.adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(opt.placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
        // Answers 1 once trackAdRevenue returns. Unlike send, this method has no catch, so an
        // exception propagates to the caller instead of answering 0.
        callback.success(new Plugin_report.Result_sendAd(1));
    }

    public void send(Activity context, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        try {
            if (!this.isInited) {
                doInit(context, opt.appToken);
            }
            // Only the event token is sent; no parameters or revenue are attached to the event.
            AdjustEvent adjustEvent = new AdjustEvent(opt.eventToken);
            Adjust.trackEvent(adjustEvent);

            callback.success(new Plugin_report.Result_send(1));
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, including those during first-time init, are reported through success with
            // code 0, not through fail.
            callback.success(new Plugin_report.Result_send(0));
        }
    }

    public void get(Activity context, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        if (!isInited) {
            doInit(context, opt.appToken);
        }

        // Only the ID slot is filled, with googleAdId, which is still null if the asynchronous
        // read has not finished.
        ReyunGetParam reyunGetParam = new ReyunGetParam("", "", "", googleAdId);
        Plugin_report.Result_get result = new Plugin_report.Result_get("get", "", 1, reyunGetParam);
        callback.success(result);
    }

    /**
     * Forwards activity resume and pause to Adjust and ignores the other lifecycle events. Being
     * static, it holds no reference to the adapter.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
