/*
 * Wraps a libpag PAGImageView as a React Native view. setSource resolves a source string, loads it
 * as a PAGFile from a URL, an absolute file or the app assets, and hands the result to the view.
 * The last action requested through setAction is then applied. Playback callbacks and load
 * failures reach JavaScript as "topChange" events whose "action" key names what happened. The
 * source and action fields are shared between the setters and the asynchronous load callback, so
 * an action set during loading is replayed once the composition arrives.
 */
package com.lorriria.rn.module.pag;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.libpag.PAGFile;
import org.libpag.PAGImageView;

public class MORNPAGImageView extends PAGImageView {

    public static String TAG = "MORNPAGImageView";

    public MORNPAGImageView(Context context) {
        super(context);

        this.setRepeatCount(0);
        this.initEvents();
    }

    protected void initEvents() {
        final MORNPAGImageView self = this;

        this.addListener(
                new PAGImageViewListener() {
                    @Override
                    public void onAnimationStart(PAGImageView pagImageView) {
                        self.emitEvent2Js("onStart");
                    }

                    @Override
                    public void onAnimationEnd(PAGImageView pagImageView) {
                        self.emitEvent2Js("onEnd");
                    }

                    @Override
                    public void onAnimationCancel(PAGImageView pagImageView) {
                        self.emitEvent2Js("onCancel");
                    }

                    @Override
                    public void onAnimationRepeat(PAGImageView pagImageView) {
                        self.emitEvent2Js("onRepeat");
                    }

                    @Override
                    public void onAnimationUpdate(PAGImageView pagImageView) {
                        // The field starts false, so onUpdate events are sent only after
                        // setAnimationUpdateEventEnabled(true).
                        if (MORNPAGImageView.this.animationUpdateEventEnabled) {
                            self.emitEvent2Js("onUpdate");
                        }
                    }
                }
        );
    }

    private boolean animationUpdateEventEnabled;

    public void setAnimationUpdateEventEnabled(boolean animationUpdateEventEnabled) {
        this.animationUpdateEventEnabled = animationUpdateEventEnabled;
    }

    protected void emitEvent2Js(String action) {
        WritableMap event = Arguments.createMap();
        event.putString("action", action);

        // The cast requires the view to have been created with a ReactContext; any other Context
        // throws ClassCastException.
        ReactContext reactContext = (ReactContext)this.getContext();
        RCTEventEmitter e = reactContext.getJSModule(RCTEventEmitter.class);
        // Every event uses the "topChange" name and this view's id, so JavaScript tells events
        // apart only by the "action" string, e.g. {action: "onEnd"}.
        e.receiveEvent(this.getId(), "topChange", event);
    }

    public void emitParseError(String src) {
        WritableMap event = Arguments.createMap();
        event.putString("action", "onParseError");
        event.putString("value", src);

        ReactContext reactContext = (ReactContext)this.getContext();
        RCTEventEmitter e = reactContext.getJSModule(RCTEventEmitter.class);
        e.receiveEvent(this.getId(), "topChange", event);
    }

    /**
     * Opens the resolved path dstSrc, using src only in log lines. Local and asset loads call back
     * synchronously, while http(s) sources call back when FileUtil.download finishes.
     */
    protected void parseSource(final String src, String dstSrc, final Callback<PAGFile> callback) {
        try {
            Context context = this.getContext();

            String dstSrc2Lowercase = dstSrc.toLowerCase();
            if (dstSrc2Lowercase.startsWith("http://") || dstSrc2Lowercase.startsWith("https://")) {
                URL url = new URL(dstSrc);

                FileUtil.download(url, new FileUtil.DownloadOpt(), new Callback<ByteArrayOutputStream>() {
                    @Override
                    protected void onHandler(Msg msg, ByteArrayOutputStream byteArrayOutputStream) {
                        if (msg != null) {
                            Log.e(TAG, "MORNPAGImageView error: " + src + "[" + dstSrc + "]");
                            callback.fail(msg);
                        } else {
                            if (byteArrayOutputStream != null) {
                                PAGFile pagFile = PAGFile.Load(byteArrayOutputStream.toByteArray());

                                try {
                                    byteArrayOutputStream.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }

                                callback.success(pagFile);
                            } else {
                                Log.e(TAG, "MORNPAGImageView get bytes from remote error: " + src + "[" + dstSrc + "]");

                                // A download with no body is reported as success with null, not
                                // fail, so setSource sends onParseError without calling
                                // clearAnimation.
                                callback.success(null);
                            }
                        }
                    }
                });
            } else if (dstSrc2Lowercase.startsWith("/")) {
                callback.success(PAGFile.Load(dstSrc));
            } else if (dstSrc2Lowercase.startsWith("asset:///")) {
                callback.success(PAGFile.Load(context.getAssets(), dstSrc.substring(9)));
            } else {
                callback.success(PAGFile.Load(context.getAssets(), dstSrc));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As a file that can't be parsed: setSource reports onParseError.
            callback.success(null);
        }
    }

    //////// 响应式变量 ////////

    public String source;
    /**
     * Kept even while no composition is loaded, so the load callback in setSource can replay it.
     */
    public String action;

    public void setSource(String src) {
        final String dstSource = FileUtil.resolvePath(this.getContext(), src);

        if (dstSource == null || dstSource.equals("")) {
            this.source = null;
            return;
        }

        // Setting the same resolved path again neither reloads nor emits anything; an empty result
        // above resets source so a later identical source loads again.
        if (dstSource.equals(source)) {
            return;
        }

        this.source = dstSource;

        final MORNPAGImageView self = this;

        this.parseSource(src, dstSource, new Callback<PAGFile>() {
            @Override
            protected void onHandler(Msg msg, PAGFile pagFile) {
                // Drops stale results: after setSource("a.pag") then setSource("b.pag"), a late
                // callback for a sees b's path in source and returns.
                if (!dstSource.equals(self.source)) {
                    return;
                }

                if (msg != null) {
                    Log.e(TAG, msg.toString());

                    self.clearAnimation();
                    self.emitParseError(src);
                } else {
                    self.setComposition(pagFile);

                    if (pagFile == null) {
                        self.emitParseError(src);
                    } else {
                        self.setAction(MORNPAGImageView.this.action);
                    }
                }
            }
        });
    }

    /**
     * Null leaves the stored action unchanged; any other value is stored first and executed only
     * once a composition exists.
     */
    public void setAction(String action) {
        if (action == null) {
            return;
        }

        this.action = action;

        if (this.getComposition() == null) {
            return;
        }

        // In this class "stop" and "pause" both pause, "start" behaves like "play", and unknown
        // strings are stored but do nothing.
        if (action.equals("play") || action.equals("resume")) {
            this.play();
        } else if (action.equals("stop") || action.equals("pause")) {
            this.pause();
        } else if (action.equals("start")) {
            this.play();
        } else if (action.equals("clear")) {
            // clear only forgets the source path, so setting the same source later reloads it.
            this.source = null;
        }
    }
}
