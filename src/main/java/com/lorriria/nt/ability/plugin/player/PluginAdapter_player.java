/*
 * Adapts the Aliyun player SDK to the plugin interface. Two calls set global cache and
 * network-balance switches and answer 1 at once. load preloads a URI through the shared
 * MediaLoader and reports the outcome through a status listener. The failure origin codes -1, -2
 * and -3 are given message names in setDefaultMsg and are turned into sub-codes by
 * getSubMsgCodeByOriginCode when a load fails.
 */
package com.lorriria.nt.ability.plugin.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.aliyun.loader.MediaLoader;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.FileUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PluginAdapter_player extends PluginAdapter<Plugin_player> {
    /**
     * The callback of each load still waiting, by uri: the shared loader's listener answers the
     * load whose uri an event names, once.
     */
    private final Map<String, Callback<Plugin_player.Result_load>> loads = Collections.synchronizedMap(new HashMap<>());

    public PluginAdapter_player() {
        name = "default";
        classPath2CheckEnabled = "com.aliyun.player.AliPlayerFactory";
        version = "1.0.0";
        apiList.add("enableLocalCache");
        apiList.add("enableNetworkBalance");
        apiList.add("load");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // These keys must match the origin codes that load passes to getSubMsgCodeByOriginCode, or
        // a failure would carry no default message name.
        mDefaultMsg.put(-1, "load_canceled");
        mDefaultMsg.put(-2, "uri_empty");
        mDefaultMsg.put(-3, "load_error");
    }

    // 设置本地缓存
    public void enableLocalCache(Activity context, Plugin_player.Opt_enableLocalCache opt, Callback<Plugin_player.Result_enableLocalCache> callback) {
        // opt.dir is resolved through FileUtil.resolvePath against the activity before it reaches
        // the global setting. The answer is always 1, because nothing here reports failure.
        AliPlayerGlobalSettings.enableLocalCache(opt.enabled, 0, FileUtil.resolvePath(context, opt.dir));
        callback.success(new Plugin_player.Result_enableLocalCache(1));
    }

    // 设置网络质量均衡
    public void enableNetworkBalance(Activity context, Plugin_player.Opt_enableNetworkBalance opt, Callback<Plugin_player.Result_enableNetworkBalance> callback) {
        AliPlayerGlobalSettings.enableNetworkBalance(opt.enabled);
        callback.success(new Plugin_player.Result_enableNetworkBalance(1));
    }

    // 加载视频
    public void load(Activity context, Plugin_player.Opt_load opt, Callback<Plugin_player.Result_load> callback) {
        if (!TextUtils.isEmpty(opt.uri)) {
            // The listener is attached to the shared loader instance before load is called, so no
            // status event can arrive before it exists.
            loads.put(opt.uri, callback);
            MediaLoader.getInstance().setOnLoadStatusListener(new MediaLoader.OnLoadStatusListener() {
                public void onError(String uri, int code, String msg) {
                    Callback<Plugin_player.Result_load> callback = loads.remove(uri);
                    if (callback != null) {
                        // Loader errors use origin code -3 and keep the loader's own code and
                        // message inside the PlayerBean.
                        callback.fail(new Msg_player(getSubMsgCodeByOriginCode(-3), new PlayerBean(uri, code, msg)));
                    }
                }

                public void onCompleted(String uri) {
                    Callback<Plugin_player.Result_load> callback = loads.remove(uri);
                    if (callback != null) {
                        callback.success(new Plugin_player.Result_load(uri));
                    }
                }

                @Override
                public void onCanceled(String uri) {
                    Callback<Plugin_player.Result_load> callback = loads.remove(uri);
                    if (callback != null) {
                        // Cancel carries no error code.
                        callback.fail(new Msg_player(getSubMsgCodeByOriginCode(-1), new PlayerBean(uri, null, "canceled")));
                    }
                }
            });
            MediaLoader.getInstance().load(opt.uri, opt.duration);
        } else {
            // An empty or null uri fails at once with origin code -2, and the loader is never
            // touched.
            callback.fail(new Msg_player(getSubMsgCodeByOriginCode(-2), new PlayerBean(opt.uri, null, "uri empty")));
        }
    }
}
