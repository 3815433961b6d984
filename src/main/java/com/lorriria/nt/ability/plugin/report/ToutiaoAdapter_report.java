/*
 * Reports account, registration, login and purchase events to the ByteDance AppLog SDK. On first
 * use, send initialises the SDK through initJl, reading the app key and channel ID from string
 * resources, and then dispatches on opt.toutiaoType. The type strings map as follows: "register"
 * sends a custom account_create event through event, "create" calls GameReportHelper's register
 * event, "login" its login event, and "pay" its purchase event.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoAdapter_report extends PluginAdapter<Plugin_entry> {
    private static final String TAG = "ToutiaoAdapter_report";
    /**
     * Set by initJl and separate from the base class's init state, so onInit does not start the
     * SDK.
     */
    private boolean isInit = false;

    public ToutiaoAdapter_report() {
        classPath2CheckEnabled = "com.bytedance.applog.game.GameReportHelper";
        name = "toutiao";
        version = "1.0.2";
        apiList.add("send");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    public void initJl(Context context) {
        InitConfig config = new InitConfig(context.getString(R.string.toutiao_app_key), context.getString(R.string.toutiao_channel_id));
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(false);
        AppLog.setEncryptAndCompress(true);
        AppLog.init(context, config);
        isInit = true;
    }

    public void send(Activity context, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (!this.isInit) {
            // Passes the Application context. This call sits outside the try, so an init failure
            // such as a missing string resource propagates instead of answering 0.
            initJl(context.getApplication());
        }
        try {
            if ("register".equals(opt.toutiaoType)) {
                //发送账号创建事件
                event("account_create", "account", opt.accountId);
            } else if ("create".equals(opt.toutiaoType)) {
                //发送注册事件
                GameReportHelper.onEventRegister(opt.registerMode, true);
            } else if ("login".equals(opt.toutiaoType)) {
                //发送登录事件
                GameReportHelper.onEventLogin(opt.loginMode, true);
            } else if ("pay".equals(opt.toutiaoType)) {
                //发送支付事件
                opt.paymentChannel = "alipay";
                // paymentChannel has just been overwritten with a fixed value, so the caller's
                // channel is never sent. The log shows the values actually passed to
                // onEventPurchase.
                Log.i(TAG, "支付: " + opt.contentType + " " + opt.contentName + " " + opt.contentId + " " + opt.contentNum + " " + opt.paymentChannel + " " + opt.currency + " " + opt.isSuccess + " " + opt.currencyAmount);
                GameReportHelper.onEventPurchase(opt.contentType, opt.contentName, opt.contentId, opt.contentNum, opt.paymentChannel, opt.currency, opt.isSuccess, opt.currencyAmount);
            }
            // Any other or null toutiaoType sends nothing but still answers 1.
            callback.success(new Plugin_report.Result_send(1));
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions, such as a JSONException from event, answer code 0 through success.
            callback.success(new Plugin_report.Result_send(0));
        }
    }

    /**
     * Builds a one-field JSON object from name and value. For example, event("account_create",
     * "account", "42") sends account_create with {"account":"42"}.
     */
    public void event(String key, String name, String value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(name, value);
        AppLog.onEventV3(key, jsonObject);
    }
}
