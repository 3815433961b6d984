/*
 * Keeps track of the JS bundle a React Native host should load, and swaps it for a downloaded one.
 * updateBundle takes the zip name from the URL and compares it with the built-in bundle name. It
 * then downloads the zip into files/bundle_zip/ and unzips it into files/bundle_file/, picking the
 * extracted .bundle or .jsbundle file. setJSBundleFile records the zip and bundle paths in SPUtil
 * under "key_bundle_zip" and "key_bundle_file" and deletes the previous pair. getJSBundleFile
 * reads those paths back. The singleton's in-memory localBundleFile takes priority over the stored
 * path until forceUpdate clears it.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.other.ExecutorMgr;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.FileUtil;
import com.lorriria.util.SPUtil;

import java.io.File;

public class RnCodePush {
    /**
     * Lazily created shared instance; volatile so the unlocked first check in getInstance sees a
     * fully constructed object.
     */
    private static volatile RnCodePush mRnCodePush;
    private String compileBundleFile;//软件编译时的bundle版本，作为是否有更新bundle的依据

    private String localBundleFile;//当前已更新的bundle

    public static RnCodePush getInstance() {
        if (mRnCodePush == null) {
            // The lock is ExecutorMgr.class rather than RnCodePush.class, so this creation shares
            // its monitor with any other code synchronizing on that class.
            synchronized (ExecutorMgr.class) {
                if (mRnCodePush == null) {
                    mRnCodePush = new RnCodePush();
                }
            }
        }
        return mRnCodePush;
    }

    public String getCompileBundleFile() {
        return compileBundleFile;
    }

    public void setCompileBundleFile(String compileBundleFile) {
        this.compileBundleFile = compileBundleFile;
    }

    public String getJSBundleFile(Context context) {
        // When localBundleFile is set it is returned as is, without checking the file; the stored
        // path is used only when it is null and names an existing regular file, otherwise null
        // comes back.
        if (localBundleFile == null){
            //如果localBundleFile为空。那么从SP里面取热更过的bundle地址校验，文件有效的话，返回SP里面的版本
            String spBundleFile = SPUtil.getInstance(context).getString("key_bundle_file");
            if (!TextUtils.isEmpty(spBundleFile)){
                File file = new File(spBundleFile);
                if (file.isFile() && file.exists()){
                    Log.e("ReactNativeJS-Rn","localBundleFile=" + spBundleFile);
                    return spBundleFile;
                }
            }
        }
        Log.e("ReactNativeJS-Rn","localBundleFile=" + localBundleFile);
        return localBundleFile;
    }

    /**
     * arr[0] is the downloaded zip path and arr[1] the extracted bundle path; nothing is stored
     * unless the bundle file really exists.
     */
    private void setJSBundleFile(Context context, String[] arr) {
        if (arr == null) {
            return;
        }
        File zipFile = new File(arr[0]);
        File bundleFile = new File(arr[1]);
        if (bundleFile.isFile() && bundleFile.exists()){
            //只有bundlefile有效的情况下，才会清空上次的zipfile和bundlefile
            // A last file at the new one's path is the new file itself, so it is not deleted.
            if (bundleFile.getAbsolutePath().equals(SPUtil.getInstance(context).getString("key_bundle_file"))) {
                SPUtil.getInstance(context).putString("key_bundle_file", "");
            }
            if (zipFile.getAbsolutePath().equals(SPUtil.getInstance(context).getString("key_bundle_zip"))) {
                SPUtil.getInstance(context).putString("key_bundle_zip", "");
            }
            // Because entries equal to the new paths were blanked first, only a different previous
            // pair is removed; e.g. stored v2.zip with new v3.zip deletes v2.zip and its bundle.
            deleteLastBundle(context);
            // Absolute paths are stored so updateBundle and getJSBundleFile can rebuild File
            // objects from them later.
            SPUtil.getInstance(context).putString("key_bundle_zip",zipFile.getAbsolutePath());
            SPUtil.getInstance(context).putString("key_bundle_file",bundleFile.getAbsolutePath());
        }
    }

    /**
     * 删除上次的bundlezip和bundlefile
     */
    public void deleteLastBundle(Context context) {
        //删除上次的zip包和解压文件
        String zipFile = SPUtil.getInstance(context).getString("key_bundle_zip");
        // The stored entries are left in place after deletion; deleteFile ignores empty paths and
        // anything that is not a regular file.
        deleteFile(zipFile);
        String bundleDir = SPUtil.getInstance(context).getString("key_bundle_file");
        deleteFile(bundleDir);
    }

    /**
     * 强制更新bundlefile。不通过动态设置的方式，直接通过从sp里面校验bundle是否有效来执行
     */
    public void forceUpdate() {
        // Dropping the cached path makes the next getJSBundleFile call fall back to the path saved
        // in SPUtil.
        this.localBundleFile = null;
    }

    /**
     * Compares the built-in bundle name with a zip file name; an empty or unset compileBundleFile
     * never matches, so every server version counts as new.
     */
    private boolean checkServerVersionSame(String serverVersion) {
        try {
            if (TextUtils.isEmpty(compileBundleFile)) {
                return false;
            }
            return compileBundleFile.equals(serverVersion);
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * 根据url获取文件名
     */
    public static String getNameFromUrl(String url) {
        // Takes the text after the last slash, e.g. "a/b/c.zip" gives "c.zip"; with no slash
        // lastIndexOf is -1 and the whole string is returned, and a trailing slash gives "".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Ends in one callback: success(0) when nothing is downloaded, success(1) after a new bundle
     * is recorded, or fail with the download Msg or an unzip error; progress from both download
     * and unzip goes to listener.
     */
    public void updateBundle(Activity activity, Plugin_game.Opt_updateBundle opt, Callback<Plugin_game.Result_updateBundle> callback, OnProgressListener listener) {
        String zipFileName = getNameFromUrl(opt.path);
        // Serving the compiled version means going back to the built-in bundle, so the hot-updated
        // files are removed.
        if (checkServerVersionSame(zipFileName)) {
            //如果更新的版本就是编译时候的版本，删除上次热更的文件，直接返回成功
            deleteLastBundle(activity);
            if (callback != null) {
                callback.success(new Plugin_game.Result_updateBundle(0));
            }
            return;
        }

        //判断zip包对应的文件是否已经下载过
        String lastBundleZip = SPUtil.getInstance(activity).getString("key_bundle_zip");
        // A hit needs the stored zip to have the same file name as the URL's and both the stored
        // zip and bundle to exist as files.
        if (!TextUtils.isEmpty(lastBundleZip) && new File(lastBundleZip).getName().equals(zipFileName)
                && new File(lastBundleZip).isFile() && new File(SPUtil.getInstance(activity).getString("key_bundle_file")).isFile()) {
            //保存有对应的zip包和解压的bundle。直接返回成功
            if (callback != null) {
                callback.success(new Plugin_game.Result_updateBundle(0));
            }
            return;
        }


        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        downloadOpt.connectTimeout = opt.connectTimeout;
        downloadOpt.checkExists = true;
        downloadOpt.onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo progressInfo) {
                if (listener != null) {
                    listener.onHandler(progressInfo);
                }
            }
        };
        // The zip is saved under its URL file name, so a second download of the same name targets
        // the same path.
        String realPath = activity.getFilesDir().getAbsolutePath() + "/bundle_zip/" + zipFileName;
        FileUtil.download(opt.cdnList, opt.path, realPath, opt.tryCount, downloadOpt, new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg msg, FileUtil.DownloadResult downloadResult) {
                if (msg == null) {
                    try {
                        String unZipDir = activity.getFilesDir().getAbsolutePath() + "/bundle_file/";
                        // A two-element array is used so the anonymous unzip listener can fill in
                        // arr[1] while the captured variable itself stays final.
                        String[] arr = new String[]{downloadResult.realPath, ""};
                        FileUtil.unzip(new File(downloadResult.realPath), unZipDir, false, new Listener<ProgressInfo>() {
                            @Override
                            protected void onHandler(ProgressInfo progressInfo) {

                                if (listener != null) {
                                    listener.onHandler(progressInfo);
                                }

                                if (!TextUtils.isEmpty(progressInfo.curFile)) {
                                    File curFile = new File(unZipDir, progressInfo.curFile);
                                    // Files starting with "._" are skipped; if several bundle
                                    // files appear, the last one reported wins.
                                    if (curFile.isFile() && curFile.exists() &&
                                            (curFile.getName().endsWith(".bundle") || curFile.getName().endsWith(".jsbundle")) &&
                                            !curFile.getName().startsWith("._")) {
                                        arr[1] = curFile.getAbsolutePath();
                                    }
                                }

                                // If the activity is finishing when unzip completes, no callback
                                // is invoked at all.
                                if (progressInfo.complete && !activity.isFinishing()) {
                                    if (TextUtils.isEmpty(arr[1])) {
                                        if (callback != null) {
                                            callback.fail(new Msg_game("main_bundle_not_exist"));
                                        }
                                    } else {
                                        activity.runOnUiThread(() -> {
                                            // Runs on the UI thread, so the stored paths, the
                                            // cache reset and the ON_UPDATE_BUNDLE event all
                                            // happen there.
                                            RnCodePush.getInstance().setJSBundleFile(activity, arr);
                                            // Only the "immediate" mode reloads now; other modes
                                            // leave the cached path so the new bundle is picked up
                                            // after forceUpdate or a restart.
                                            if ("immediate".equals(opt.updateMode)) {
                                                //立刻重新加载bundle的模式，执行重新加载
                                                RnCodePush.getInstance().forceUpdate();
                                                Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
                                            }
                                            if (callback != null) {
                                                callback.success(new Plugin_game.Result_updateBundle(1));
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    } catch (MsgException e) {
                        if (callback != null) {
                            callback.fail(e);
                        }
                    } catch (Exception | Error e) {
                        if (callback != null) {
                            callback.fail(new Msg_game("update_bundle_error", e.getMessage()));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.fail(msg);
                    }
                }
            }
        });
    }

    /**
     * Deletes only existing regular files, so directory paths are left alone.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                file.delete();
                FileUtil.deleteFileDownloadSize(file);
            }
        }
    }

    /**
     * Receives progress from both the download and the unzip steps.
     */
    public interface OnProgressListener {
        void onHandler(ProgressInfo progressInfo);
    }
}
