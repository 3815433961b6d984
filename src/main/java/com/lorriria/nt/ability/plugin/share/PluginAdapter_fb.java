/*
 * Shares an image or a link through the Facebook ShareDialog. The first share call runs doInit,
 * which creates the dialog and a CallbackManager. doInit also subscribes to the core emitter's
 * activity-result event, so dialog results are fed back into the manager. The share work runs on a
 * shared background pool. Every outcome, from the dialog callbacks or from a failed download, is
 * emitted as an "fbShareEvent" carrying a status, a code and a message rather than passed to the
 * callback given to share.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.PhoneUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_fb extends PluginAdapter<Plugin_share> {
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Static cached pool shared by all instances; threads are created on demand and reused, so
     * each share runs off the caller's thread.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public PluginAdapter_fb() {
        name = "fb";
        version = "1.0.0";
        apiList.add("share");
        classPath2CheckEnabled = "com.facebook.share.widget.ShareDialog";
    }

    private void doInit(Activity activity) {
        try {
            //Activity onActivityResult生命周期的事件监测
            Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                @Override
                public void onEvent(String eventName, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                    onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
                }
            });

            //回调管理
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(activity);
            // Dialog results arrive here only through callbackManager, which onActivityResult
            // feeds.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    emit("fbShareEvent", new Plugin_callback_bean("success", "", ""));
                }

                @Override
                public void onCancel() {
                    emit("fbShareEvent", new Plugin_callback_bean("cancel", "", ""));
                }

                @Override
                public void onError(FacebookException error) {
                    // The code is 1003 when the Facebook app package is not installed and 1000
                    // when the error message contains the API 14 text. Otherwise it stays 1100,
                    // with the error message, or "unkonwn" when that message is null or empty.
                    String code = "1100";
                    String debugMsg;
                    if (!PhoneUtil.checkApkExist(activity, "com.facebook.katana")) {// 检查是否安装facebook app
                        debugMsg = "Facebook is not installed on the current device";
                        code = "1003";
                    } else {
                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            debugMsg = error.getMessage();
                            if (debugMsg.contains("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.")) {
                                code = "1000";
                            }
                        } else {
                            debugMsg = "unkonwn";
                        }
                    }
                    emit("fbShareEvent", new Plugin_callback_bean("fail", code, debugMsg));
                }
            });
            // Set only after all setup succeeds; if anything throws, isInited stays false and the
            // next share runs doInit again.
            isInited = true;
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    public void share(Activity activity, Plugin_share.Opt_share opt_share, Callback<Plugin_share.Result_share> callback) {
        if (!isInited) {
            doInit(activity);
        }

        try {
            cachedThreadPool.execute(() -> {
                try {
                    // With contentType "1", shareContent is an image URL: the bitmap is downloaded
                    // on the pool thread, then shown as a photo share. With "2" it is a link,
                    // quoted with shareTitle. Any other value shares nothing.
                    if ("1".equals(opt_share.contentType)) {
                        // 下载要分享的图片
                        URL url = new URL(opt_share.shareContent);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        Bitmap bitmap;
                        try (InputStream input = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(input);
                        } finally {
                            connection.disconnect();
                        }
                        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

                        shareDialog.show(content);
                    }

                    if ("2".equals(opt_share.contentType)) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(opt_share.shareContent))
                                .setQuote(opt_share.shareTitle)
                                .build();
                        shareDialog.show(content);
                    }
                } catch (IOException e) {
                    // Only an IOException from the URL or the download is caught here; it is
                    // reported as fail 1100 with the message prefixed by "exception1:".
                    emit("fbShareEvent", new Plugin_callback_bean("fail", "1100", "exception1:" + e.getMessage()));
                }
            });
        } catch (Exception e) {
            // Catches failures of execute itself, such as a rejected task, and reports them with
            // the same event.
            emit("fbShareEvent", new Plugin_callback_bean("fail", "1100", "exception1:" + e.getMessage()));
        }
    }

    private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing until doInit has created the manager.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
