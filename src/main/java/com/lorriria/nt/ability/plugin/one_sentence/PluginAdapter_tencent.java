/*
 * Wraps Tencent Cloud one-sentence speech recognition as start and stop plugin calls. start builds
 * one QCloudOneSentenceRecognizer from app ID and secret string resources and registers a
 * listener. After a 500 ms delay it applies the caller's options and begins recording, then
 * answers the start callback. stop ends recording, and the listener's recognizeResult later
 * delivers the parsed outcome to the stop callback. The listener sets the recording flag, which
 * gates both start and stop. The callbacks live in static fields, so the listener always reports
 * to the most recent caller.
 */
package com.lorriria.nt.ability.plugin.one_sentence;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.one_sentence.bean.ResponseBean;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerListener;

public class PluginAdapter_tencent extends PluginAdapter<Plugin_tencent> {
    private static final String TAG = "PluginAdapter_tencent";

    /**
     * True between the listener's didStartRecord and didStopRecord. The delayed start fails while
     * it is true, and stop fails while it is false.
     */
    private boolean recording = false;
    private QCloudOneSentenceRecognizer recognizer;
    /**
     * The delayed start that has not run yet, so that a stop within the delay can call it off.
     */
    private Handler handler;
    private Runnable pendingStart;

    /**
     * Static, so these are shared by all instances and overwritten by each start or stop call. The
     * listener and the delayed runnable read them when they run rather than capturing the
     * arguments.
     */
    private static Callback<Plugin_tencent.Result_start> mStartCallback;
    private static Callback<Plugin_tencent.Result_stop> mStopCallback;

    public PluginAdapter_tencent() {
        classPath2CheckEnabled = "com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer";

        name = "tencent";
        version = "1.0.2";
        apiList.add("start");
        apiList.add("stop");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // These codes belong to the adapter: 30001 is a recognizer error, 30002 a failed start,
        // 30003 a missing recognizer, 30004 a failed stop, and 30005 a response with neither
        // result nor error.
        mDefaultMsg.put(30001, "recognizeResult error");
        mDefaultMsg.put(30002, "start recording error");
        mDefaultMsg.put(30003, "recognizer is null");
        mDefaultMsg.put(30004, "stop recording error");
        mDefaultMsg.put(30005, "recognize result is null");
    }

    public void start(Activity activity, Plugin_tencent.Opt_start options, Callback<Plugin_tencent.Result_start> callback) {
        mStartCallback = callback;

        // Built only on the first start; later starts reuse the same recognizer and listener.
        if (recognizer == null) {
            String appID = activity.getResources().getString(R.string.tencent_voice_app_id);
            String secretID = activity.getResources().getString(R.string.tencent_voice_secret_id);
            String secretKey = activity.getResources().getString(R.string.tencent_voice_secret_key);

            recognizer = new QCloudOneSentenceRecognizer(activity, appID, secretID, secretKey);
            recognizer.setCallback(new QCloudOneSentenceRecognizerListener() {
                @Override
                public void didStartRecord() {
                    recording = true;
                }

                @Override
                public void didStopRecord() {
                    recording = false;
                }

                @Override
                public void recognizeResult(QCloudOneSentenceRecognizer recognizer, String text, Exception error) {
                    // Recognition outcomes, including errors, go to the stop callback, never the
                    // start callback. If no stop callback is stored, the outcome is dropped.
                    if (error != null) {
                        if (null != mStopCallback) {
                            mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30001), error.getMessage()));
                        }
                    } else {
                        // The raw text is parsed as JSON into ResponseBean. A non-null Result
                        // takes precedence over any Error, so a body carrying both is reported as
                        // success, with the raw text as the last field of Result_stop. If Gson
                        // yields null, for example for empty text, no callback fires.
                        ResponseBean responseBean = new Gson().fromJson(text, ResponseBean.class);
                        if (responseBean != null) {
                            ResponseBean.Response.Error err = responseBean.getResponse().getError();
                            if (responseBean.getResponse().getResult() != null) {
                                if (null != mStopCallback) {
                                    mStopCallback.success(new Plugin_tencent.Result_stop("stop", "", 1, text));
                                }
                            } else if (err != null) {
                                if (null != mStopCallback) {
                                    mStopCallback.fail(new Msg_sentence(err.getCode(), err.getMessage()));
                                }
                            } else {
                                if (null != mStopCallback) {
                                    mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30005)));
                                }
                            }
                        }


                    }
                    // Each stop is answered once: a later session's outcome never reaches it.
                    mStopCallback = null;
                }

                @Override
                public void didUpdateVolume(int volume) {
                }
            });
        }

        if (recognizer == null) {
            if (null != mStartCallback) {
                mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30003)));
            }
            return;
        }

        //start recognizer with delay 500ms
        handler = new Handler();
        // Runs 500 ms later on the calling thread's Looper. If recording is already true by then,
        // the start fails with 30002.
        Runnable runnable = () -> {
            pendingStart = null;
            if (!recording) {
                // 空字符串按未传处理
                if (options.hotwordId != null && options.hotwordId.isEmpty()) {
                    options.hotwordId = null;
                }
                if (options.engSerViceType != null && options.engSerViceType.isEmpty()) {
                    options.engSerViceType = null;
                }
                try {

                    // Empty hotwordId and engSerViceType have already become null at this point.
                    // After the defaults are set, reinforced hotwords are forced to 1 on the
                    // params object returned by getDefaultParams.
                    recognizer.setDefaultParams(options.filterDirty, options.filterModal, options.filterPunc, options.convertNumMode, options.hotwordId, options.engSerViceType);
                    //增强热词配置
                    recognizer.getDefaultParams().setReinforceHotword(1);

                    recognizer.recognizeWithRecorder();
                    // Success here only means recording began; the recognized text arrives later
                    // through the stop callback.
                    if (null != mStartCallback) {
                        mStartCallback.success(new Plugin_tencent.Result_start("start", "", 1, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mStartCallback) {
                        mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30002), e.getMessage()));
                    }
                }
            } else if (null != mStartCallback) {
                mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30002)));
            }
        };
        pendingStart = runnable;
        handler.postDelayed(runnable, 500);
    }

    public void stop(Activity activity, Plugin_tencent.Opt_stop options, Callback<Plugin_tencent.Result_stop> callback) {
        mStopCallback = callback;

        // end recognizer
        try {
            // If nothing is recording or no recognizer exists, a start still waiting for its delay
            // is called off and fails, and so does this stop. Otherwise the result arrives later
            // through recognizeResult.
            if (recording && recognizer != null) {
                recognizer.stopRecognizeWithRecorder();
            } else {
                if (pendingStart != null) {
                    handler.removeCallbacks(pendingStart);
                    pendingStart = null;
                    if (null != mStartCallback) {
                        mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30002)));
                    }
                }
                if (null != mStopCallback) {
                    mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30004)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Only a thrown exception is reported directly, as 30004.
            if (null != mStopCallback) {
                mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30004), e.getMessage()));
            }
        }
    }

}
