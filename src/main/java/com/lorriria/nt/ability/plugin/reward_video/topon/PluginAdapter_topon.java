/*
 * Wraps the TopOn rewarded-video SDK behind the plugin's load and play calls. load initialises the
 * SDK on first use and builds an ATRewardVideoAd for each unit ID through TopOnVideoUtil. It keeps
 * that instance in a map and starts loading it; play looks the same unit ID up in the map and
 * shows the ad. SDK outcomes come back through ToponLoadCallback and ToponPlayCallback and go to
 * the static callbacks stored by the latest load or play, with SDK error codes passed through
 * getSubMsgCodeByOriginCode. The reward flag is reset by load, set during playback and reported
 * when the ad closes, so load must come before play for the same unit.
 */
package com.lorriria.nt.ability.plugin.reward_video.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Msg_video;
import com.lorriria.nt.ability.plugin.reward_video.topon.callback.ToponLoadCallback;
import com.lorriria.nt.ability.plugin.reward_video.topon.callback.ToponPlayCallback;

import java.util.HashMap;

public class PluginAdapter_topon extends PluginAdapter<Plugin_topon> {

    /**
     * Static, so the load callback most recently stored by any instance receives every later load
     * result, including the failure raised by initATsdk.
     */
    private static Callback<Plugin_topon.Result_load> mLoadCallback;
    private static Callback<Plugin_topon.Result_play> mPlayCallback;

    /**
     * Keyed by unit ID; a second load for the same ID replaces the stored instance, and play only
     * finds IDs that load has put here.
     */
    private HashMap<String, ATRewardVideoAd> rewardVideoAds = new HashMap<>();
    private static final String TAG = "PluginAdapter_topon";

    /**
     * Set only after ATSDK.init runs; on x86_64 it stays false, so every load tries initialisation
     * again and fails, and so does play.
     */
    private boolean isInit = false;
    /**
     * Holds 0 or 1: each load clears it, onReward sets it to 1, and onPlayClose sends it as the
     * reward value.
     */
    private int mRewarded;

    public PluginAdapter_topon() {
        classPath2CheckEnabled = "com.anythink.rewardvideo.api.ATRewardVideoAd";
        name = "topon";
        version = "1.0.1";
        apiList.add("load");
        apiList.add("play");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    /*
    初始化TopOn广告SDK（不支持x86_64架构）
     */
    public void initATsdk(Activity activity) {
        // If either ABI slot reports x86_64, initialisation is skipped; otherwise the app ID and
        // key are read from string resources.
        if (!(Build.CPU_ABI.equals("x86_64") || Build.CPU_ABI2.equals("x86_64"))) {
            ATSDK.setNetworkLogDebug(true);
            ATSDK.init(activity.getApplicationContext(), activity.getResources().getString(R.string.topon_app_id), activity.getResources().getString(R.string.topon_app_key));
            isInit = true;
        } else {
            Log.e(TAG, "TopOn does not support x86_ 64 architecture");
            if (mLoadCallback != null) {
                // Reports origin code -3 to the stored load callback; load stores its callback
                // before calling here, so the failure reaches the current caller.
                mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-3)));
            }
        }
    }
    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Negative codes come from this adapter's own checks, 110 marks an SDK code that is not
        // numeric, and the remaining entries cover numeric SDK codes that the failure handlers
        // pass through.
        mDefaultMsg.put(-1, "load unitID is null");
        mDefaultMsg.put(-2, "play unitID is null");
        mDefaultMsg.put(-3, "not support x86_ 64");
        mDefaultMsg.put(110, "code failed to convert to int");
        mDefaultMsg.put(10001, "invalid appid or app key");
        mDefaultMsg.put(10003, "invalid app");
        mDefaultMsg.put(10004, "invalid placement");
        mDefaultMsg.put(9999, "network error");
        mDefaultMsg.put(2003, "maximum number of advertisements");
        mDefaultMsg.put(3001, "policy acquisition error");
        mDefaultMsg.put(3002, "one of appid, appkey and placementid is empty");
        mDefaultMsg.put(4001, "third party error");
        mDefaultMsg.put(4002, "context has been destroyed");
        mDefaultMsg.put(4003, "advertising  closed");
        mDefaultMsg.put(4004, "no advertising source");
    }


    /**
     * 加载广告实例，
     * unitID不能为空
     *
     * @param activity  activity
     * @param opt_load  Plugin_topon.Opt_load
     * @param callback Callback<Plugin_topon.Result_load>
     */
    public void load(Activity activity, Plugin_topon.Opt_load opt_load, Callback<Plugin_topon.Result_load> callback) {
        // Stored before init so that an init failure reaches this caller.
        mLoadCallback = callback;
        if (!isInit) {//还没有初始化的话需要去初始化
            initATsdk(activity);
            if (!isInit) {
                // initATsdk has reported the failure; no ad is made on an uninitialised SDK.
                return;
            }
        }
        // Reset here rather than in play, so a reward earned for the previous ad does not carry
        // into the next close result.
        mRewarded = 0;
        String unitID = opt_load.unitId;
        // A null or empty ID fails with -1, and no ad is created or loaded.
        if (unitID == null || unitID.isEmpty()) {
            if (mLoadCallback != null) {
                mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-1)));//unitID 为空
            }
        } else {
            // The instance is cached after creation so that play reuses the same object that
            // finished loading.
            ATRewardVideoAd mRewardedVideoAd = TopOnVideoUtil.getInstances().init(activity, unitID);
            rewardVideoAds.put(unitID, mRewardedVideoAd);//存放广告实例list
            toponLoadRewardedAd(mRewardedVideoAd);
        }
    }


    /**
     * 播放激励视频广告
     * 当用户加载广告实还未加载时会播放失败
     *
     * @param activity  activity
     * @param opt_play  opt_play
     * @param callback Callback<Plugin_topon.Result_play>
     */
    public void play(Activity activity, Plugin_topon.Opt_play opt_play, Callback<Plugin_topon.Result_play> callback) {
        // Without SDK init no ad can have loaded, so the play fails with -2 at once.
        if (!isInit) {//未初始化
            if (callback != null) {
                callback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2)));
            }
            return;
        } else {
            mPlayCallback = callback;
        }
        String unitID = opt_play.unitId;
        // A unit ID that load never stored fails with -2.
        if (rewardVideoAds.get(unitID) != null) {//表示已经创建过该广告实例
            ATRewardVideoAd mRewardedVideoAd = rewardVideoAds.get(unitID);
            toponPlayRewardedAd(mRewardedVideoAd);
        } else {
            if (mPlayCallback != null) {
                mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(-2))); //播放错误，表示用户没有加载广告
            }
        }

    }

    /**
     * topon加载激励视频广告内部逻辑处理实现
     */
    private void toponLoadRewardedAd(ATRewardVideoAd mRewardedVideoAd) {
        TopOnVideoUtil.getInstances().loadToponAd(mRewardedVideoAd, new ToponLoadCallback() {
            @Override
            public void onloadSuc() {
                if (mLoadCallback != null) {
                    // Success carries status 1 and no extra data.
                    mLoadCallback.success(new Plugin_topon.Result_load("topon_load", "", 1, null));
                }
            }

            @Override
            public void onLoadFailed(AdError adError) {
                if (mLoadCallback != null) {
                    try {
                        // SDK codes arrive as strings: "2003" parses to 2003 and is mapped
                        // directly. A non-numeric code throws and is reported as 110. The full SDK
                        // error text is attached in both cases.
                        int code = Integer.parseInt(adError.getCode());
                        mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(code), adError.getFullErrorInfo()));
                    } catch (Exception e) {
                        mLoadCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(110), adError.getFullErrorInfo()));
                    }
                }
            }
        });
    }

    /**
     * topon播放激励视频广告内部逻辑处理实现
     */
    private void toponPlayRewardedAd(ATRewardVideoAd mRewardedVideoAd) {
        TopOnVideoUtil.getInstances().playToponAd(mRewardedVideoAd, new ToponPlayCallback() {
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // Only records the reward; the result is delivered later by onPlayClose.
                mRewarded = 1;
            }

            @Override
            public void onPlayEnd(ATAdInfo atAdInfo) {
                Log.i(TAG, "");
            }

            @Override
            public void onPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.i(TAG, "" + adError.getFullErrorInfo());
                if (mPlayCallback != null) {
                    try {
                        int code = Integer.parseInt(adError.getCode());
                        // Uses the same string-to-int conversion as load failures, falling back to
                        // 110.
                        mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(code), adError.getFullErrorInfo()));
                    } catch (Exception e) {
                        mPlayCallback.fail(new Msg_video(getSubMsgCodeByOriginCode(110), adError.getFullErrorInfo()));
                    }
                }
            }

            @Override
            public void onPlayClose(ATAdInfo atAdInfo) {
                // The instance is destroyed before success is reported. The result carries
                // mRewarded, which is 1 if onReward fired since the last load and 0 otherwise,
                // plus the ad info text.
                TopOnVideoUtil.getInstances().destroy(mRewardedVideoAd);
                if (mPlayCallback != null) {
                    mPlayCallback.success(new Plugin_topon.Result_play("topon_play_close", "", 1, mRewarded, atAdInfo.toString()));
                }
            }

            @Override
            public void onPlayStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onPlayClicked(ATAdInfo atAdInfo) {
                Log.i(TAG, "广告点击");
            }
        });
    }
}
