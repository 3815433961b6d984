/*
 * Wraps a rewarded-video ad SDK: init starts the SDK, checkResult records privacy consent flags,
 * load fetches a rewarded ad and play shows it, and each answers through the caller's callback.
 * init races the SDK's initialization callback against a timer and reports whichever comes first.
 * load keeps a per-instance flag so that only one load is in flight, while play has no such guard.
 * SDK error codes are folded into three string sub codes for Msg_video failures.
 */
package com.lorriria.nt.ability.plugin.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;

import java.util.concurrent.atomic.AtomicBoolean;

public class PluginAdapter_video extends PluginAdapter<Plugin_entry> {
    private boolean mIsLoadVideo = false;

    public PluginAdapter_video() {
        name = "default";
        version = "1.0.0";

        apiList.add("init");
        apiList.add("load");
        apiList.add("play");
        apiList.add("checkResult");

        classPath2CheckEnabled = "com.applovin.sdk.AppLovinSdk";
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    public void init(Activity context, Plugin_video.Opt_init opt, Callback<Plugin_video.Result_init> callback) {

        // Report only once: either the SDK init result or the timeout fallback
        AtomicBoolean reported = new AtomicBoolean(false);
        // new Handler() binds to the calling thread's Looper, so init must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        // Timeout fallback: reports success with consent state 0 and an empty country code when
        // the SDK has not answered in time.
        Runnable runnable = () -> {
            if (!reported.get()) {
                reported.set(true);
                if (callback != null) callback.success(new Plugin_video.Result_init(0, ""));
            }
        };

        AppLovinSdk instance = AppLovinSdk.getInstance(context);
        instance.setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, configuration -> {
            if (!reported.get()) {
                reported.set(true);
                if (callback != null) callback.success(new Plugin_video.Result_init(configuration.getConsentDialogState().ordinal(), configuration.getCountryCode()));
            }
        });
        // opt.timeOut is in milliseconds. The posted runnable is never removed, so after a prompt
        // SDK answer it still fires later and does nothing, because the flag is already set.
        handler.postDelayed(runnable, opt.timeOut);
    }

    public void checkResult(Activity context, Plugin_video.Opt_checkResult opt, Callback<Plugin_video.Result_checkResult> callback) {
        // A null flag leaves the matching SDK setting as it was, and success is always reported.
        if (opt.checkEU != null) AppLovinPrivacySettings.setHasUserConsent(opt.checkEU, context);
        if (opt.checkCalifornia != null) AppLovinPrivacySettings.setDoNotSell(opt.checkCalifornia, context);
        callback.success(new Plugin_video.Result_checkResult(1));
    }


    public void load(Activity context, Plugin_video.Opt_load opt, Callback<Plugin_video.Result_load> callback) {
        // A call made while a load is pending returns at once, and its callback is never invoked.
        if (mIsLoadVideo) return;
        mIsLoadVideo = true;

        try {
            new MaxAd(context, opt.unitId).loadRewardedAd(new MaxAd.LoadRewardAdListener() {
                @Override
                public void onSuccess(com.applovin.mediation.MaxAd ad) {
                    // Every listener path clears the flag so that the next load can proceed.
                    mIsLoadVideo = false;
                    callback.success(new Plugin_video.Result_load(new MaxBean(1, 0, ad)));
                }

                @Override
                public void onFail(MaxError error) {
                    mIsLoadVideo = false;
                    // Map the SDK error code to the sub code reported to the caller
                    String subCode;
                    switch (error.getCode()) {
                        case -1009:
                        case -1001:
                        case -1000:
                            subCode = "1001";
                            break;
                        case 204:
                            subCode = "1002";
                            break;
                        default:
                            subCode = "1003";
                            break;
                    }
                    // The message joins the raw SDK code and text. For example, code 204 with
                    // message m gives sub code 1002 and message "204:m", while an unlisted code
                    // such as 500 gives 1003.
                    callback.fail(new Msg_video(subCode, error.getCode() + ":" + error.getMessage()));
                }
            });
        } catch (Exception e) {
            // The flag must be cleared here too; otherwise a synchronous failure would leave every
            // later load ignored.
            mIsLoadVideo = false;
            callback.fail(new Msg_video("1003", 1003 + ":" + e.getMessage()));
        }

    }

    public void play(Activity context, Plugin_video.Opt_play opt, Callback<Plugin_video.Result_play> callback) {
        try {
            new MaxAd(context, opt.unitId).playRewardedAd(new MaxAd.PlayRewardAdListener() {
                @Override
                public void onSuccess(boolean isValidReward, com.applovin.mediation.MaxAd ad) {
                    // An invalid reward still arrives as success, told apart only by status -1
                    // instead of 1.
                    callback.success(new Plugin_video.Result_play(new MaxBean(isValidReward ? 1 : -1, 0, ad)));
                }

                @Override
                public void onFail(MaxError error) {
                    // Map the SDK error code to the sub code reported to the caller
                    String subCode;
                    switch (error.getCode()) {
                        case -1009:
                        case -1001:
                        case -1000:
                            subCode = "1001";
                            break;
                        case 204:
                            subCode = "1002";
                            break;
                        default:
                            subCode = "1003";
                            break;
                    }
                    callback.fail(new Msg_video(subCode, error.getCode() + ":" + error.getMessage()));
                }
            });
        } catch (Exception e) {
            // Uses the same fallback sub code 1003 as load for exceptions thrown before the SDK
            // listener is involved.
            callback.fail(new Msg_video("1003", 1003 + ":" + e.getMessage()));
        }
    }
}
