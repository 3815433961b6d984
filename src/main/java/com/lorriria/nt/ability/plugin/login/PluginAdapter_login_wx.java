/*
 * Runs a WeChat sign-in through the shared WXEntryActivity helper and reports the outcome to the
 * caller as a Result_login or a Msg_login. login first checks that the WeChat app package is
 * installed. It then obtains an IWXAPI once and passes a WxCallback to WXEntryActivity.wxLogin,
 * whose success or failure is forwarded through the stored callback. Failure codes go through
 * getSubMsgCodeByOriginCode, which uses the table built in setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.tencent.wxapi.WXEntryActivity;
import com.lorriria.util.PhoneUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class PluginAdapter_login_wx extends PluginAdapter_login_base {
    /**
     * Static, so all instances share one pending callback. Each login call overwrites it, and the
     * WxCallback reads it when the result arrives.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    private IWXAPI mIWXAPI;


    public PluginAdapter_login_wx() {
        classPath2CheckEnabled = "com.lorriria.tencent.wxapi.WXEntryActivity";
        stringXml2CheckEnabled = "tencent_wx_app_id";

        name = "wx";
        version = "1.0.0";
        apiList.add("login");
    }

    private void doInit(Context context) {
        mIWXAPI = WXEntryActivity.getIWXAPIInstance(context);
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // 10001 is this adapter's own code for a missing WeChat app, raised by login before any
        // SDK call. The remaining entries name the SDK's BaseResp codes so that codes passed to
        // failed() resolve to a message.
        mDefaultMsg.put(10001, "wx_not_install");

        mDefaultMsg.put(BaseResp.ErrCode.ERR_OK, "err_ok");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_COMM, "err_comm");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_USER_CANCEL, "err_user_cancel");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_SENT_FAILED, "err_sent_failed");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_AUTH_DENIED, "err_auth_denied");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_UNSUPPORT, "err_unsupport");
        mDefaultMsg.put(BaseResp.ErrCode.ERR_BAN, "err_ban");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;

        //0.检查app是否安装
        boolean exist = PhoneUtil.checkApkExist(activity, "com.tencent.mm");
        // Fails fast with code 10001 when com.tencent.mm is not installed, so wxLogin is never
        // reached.
        if (!exist) {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
            return;
        }
        //1. 尚未初始化时才初始化
        if (null == mIWXAPI) {
            // Runs only on the first login of an instance; later calls reuse the same IWXAPI.
            doInit(activity);
        }

        //2. 调起微信登录
        if (null != mIWXAPI) {
            WXEntryActivity.wxLogin(activity, mIWXAPI, new WXEntryActivity.WxCallback() {
                @Override
                public void success(JSONObject data) {
                    // Reads the static field rather than the captured parameter, so the callback
                    // from the most recent login call receives this result.
                    if (null != mLoginCallback) {
                        mLoginCallback.success(new Plugin_login.Result_login(data));
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    if (null != mLoginCallback) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(code), msg));
                    }
                }
            });
        }
    }

}
