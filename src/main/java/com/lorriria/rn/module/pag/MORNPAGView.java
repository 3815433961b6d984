/*
 * Wraps a libpag PAGView as a React Native view that loads a PAGFile from a URL, an absolute file
 * or an app asset, and forwards playback callbacks and load errors to JavaScript as "topChange"
 * events. setSource resolves and loads the file, freeing the view's cache whenever the source
 * changes. The load callback then installs the composition and replays the last action stored by
 * setAction. Actions may carry a progress value after a colon, which seeks before playing or
 * stopping.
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
import org.libpag.PAGView;

public class MORNPAGView extends PAGView {

    public static String TAG = "MORNPAGView";

    public MORNPAGView(Context context) {
        super(context);

        this.setRepeatCount(0);
        this.initEvents();
    }

    protected void initEvents() {
        final MORNPAGView self = this;

        this.addListener(
                new PAGViewListener() {
                    @Override
                    public void onAnimationStart(PAGView pagView) {
                        self.emitEvent2Js("onStart");
                    }

                    @Override
                    public void onAnimationEnd(PAGView pagView) {
                        self.emitEvent2Js("onEnd");
                    }

                    @Override
                    public void onAnimationCancel(PAGView pagView) {
                        self.emitEvent2Js("onCancel");
                    }

                    @Override
                    public void onAnimationRepeat(PAGView pagView) {
                        self.emitEvent2Js("onRepeat");
                    }

                    @Override
                    public void onAnimationUpdate(PAGView pagView) {
                        // The field starts false, so per-update events reach JavaScript only after
                        // setAnimationUpdateEventEnabled(true).
                        if (MORNPAGView.this.animationUpdateEventEnabled) {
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

        ReactContext reactContext = (ReactContext)this.getContext();
        RCTEventEmitter e = reactContext.getJSModule(RCTEventEmitter.class);
        // All events share the "topChange" name and this view's id; JavaScript distinguishes them
        // by "action", and parse errors add the caller's unresolved source under "value".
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
                            Log.e(TAG, "MORNPAGView error: " + src + "[" + dstSrc + "]");
                            callback.fail(msg);
                        } else {
                            if (byteArrayOutputStream != null) {
                                // The whole download is buffered in memory and parsed from its
                                // bytes; whatever PAGFile.Load returns is passed on, and setSource
                                // treats a null file as a parse error.
                                PAGFile pagFile = PAGFile.Load(byteArrayOutputStream.toByteArray());

                                try {
                                    byteArrayOutputStream.close();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }

                                callback.success(pagFile);
                            } else {
                                Log.e(TAG, "MORNPAGView get bytes from remote error: " + src + "[" + dstSrc + "]");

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
    public String action;

    public void setSource(String src) {
        final String dstSource = FileUtil.resolvePath(this.getContext(), src);

        if (dstSource == null || dstSource.equals("")) {
            this.source = null;
            // An empty or unresolvable source clears the path and frees the cache but leaves the
            // current composition set.
            this.freeCache();
            return;
        }

        if (dstSource.equals(source)) {
            return;
        }

        this.source = dstSource;
        // The cache is freed before the new load starts, so it is released even if the load later
        // fails.
        this.freeCache();

        final MORNPAGView self = this;

        this.parseSource(src, dstSource, new Callback<PAGFile>() {
            @Override
            protected void onHandler(Msg msg, PAGFile pagFile) {
                // Ignores results for a source that has since been replaced, e.g. a slow download
                // for "a.pag" finishing after the source became "b.pag".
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
                        // Replays the stored action so a "play" or "start:0.5" requested during
                        // loading takes effect now.
                        self.setAction(MORNPAGView.this.action);
                    }
                }
            }
        });
    }

    public void setAction(String action) {
        if (action == null) {
            return;
        }

        // Stored before the composition check, so an action set before loading finishes is kept
        // for replay.
        this.action = action;

        if (this.getComposition() == null) {
            return;
        }

        // Exact names are tested before the prefixed forms, so "play" never reaches the "play:"
        // branch; unknown strings are stored but ignored.
        if (action.equals("play") || action.equals("resume")) {
            this.play();
        } else if (action.equals("stop") || action.equals("pause")) {
            this.stop();
        } else if (action.equals("start")) {
            // "start" seeks to progress 0 before playing, unlike "play", which continues from the
            // current progress.
            this.setProgress(0);
            this.play();
        } else if (action.startsWith("play:")) {
            // The text after the colon is the progress, e.g. "play:0.25" calls setProgress(0.25)
            // then play(); a non-numeric suffix makes Double.parseDouble throw
            // NumberFormatException.
            this.setProgress(Double.parseDouble(action.substring(5)));
            this.play();
        } else if (action.startsWith("start:")) {
            this.setProgress(Double.parseDouble(action.substring(6)));
            this.play();
        } else if (action.startsWith("stop:")) {
            this.setProgress(Double.parseDouble(action.substring(5)));
            // "stop:" and "pause:" both seek to the given progress and then stop, so "pause:0.5"
            // leaves the animation stopped at 0.5.
            this.stop();
        } else if (action.startsWith("pause:")) {
            this.setProgress(Double.parseDouble(action.substring(6)));
            this.stop();
        } else if (action.equals("clear")) {
            // Forgetting the source means setting the same source later reloads it instead of
            // being skipped as a duplicate.
            this.source = null;
            this.freeCache();
        }
    }
}
