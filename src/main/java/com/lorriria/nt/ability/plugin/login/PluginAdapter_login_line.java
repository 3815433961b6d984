/*
 * LINE login adapter exposing "login" and "logout". login checks that the LINE app package is
 * installed, builds a PROFILE-scope login intent on AsyncTask's thread pool and starts it with
 * request code 20008. onActivityResult parses the result into a LineUser or maps cancel and error
 * to codes 10003 and 10002, and completes the static callback saved by the latest login call.
 * logout runs on the same pool and builds a client from the given channel ID.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lorriria.core.Callback;
import com.lorriria.util.PhoneUtil;

import java.util.Arrays;

public class PluginAdapter_login_line extends PluginAdapter_login_base {
    /**
     * Shared by all instances; a later login overwrites a callback still waiting for its activity
     * result.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;
    public PluginAdapter_login_line() {
        classPath2CheckEnabled = "com.linecorp.linesdk.auth.LineLoginApi";
        name = "line";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "line_not_install");
        mDefaultMsg.put(10002, "line_login_error");
        // 10003 is reported for a user cancel, separately from the general error 10002.
        mDefaultMsg.put(10003, "line_login_cancel");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;
        if (PhoneUtil.checkApkExist(activity, "jp.naver.line.android")) {
            // Intent building and startActivityForResult run on a pool thread; an exception there
            // fails with 10002.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(
                                    Scope.PROFILE
                            ))
                            .build();

                    Intent loginIntent = LineLoginApi.getLoginIntent(activity, opt.lineId, params);
                    // 20008 must match the case in onActivityResult.
                    activity.startActivityForResult(loginIntent, 20008);
                } catch (Exception e) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                    }
                }
            });
        } else {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
        }
    }

    public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
        // The callback runs on the pool thread: 1 when logout() returns, 0 when building the
        // client or logging out throws.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                LineApiClient lineApiClient = new LineApiClientBuilder(activity, opt.lineId).build();
                lineApiClient.logout();
                callback.success(new Plugin_login.Result_logout(1));
            } catch (Exception e){
                callback.success(new Plugin_login.Result_logout(0));
            }
        });
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case 20008:
                try {
                    // Any exception here, such as missing credential or profile data, goes to the
                    // catch below and is reported as 10002.
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(resultData);
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // Login successful
                            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            String lineUserId = result.getLineProfile().getUserId();
                            String name = result.getLineProfile().getDisplayName();
                            // The picture URL is optional, so headUrl is null when the profile has
                            // none.
                            String iconUrl = result.getLineProfile().getPictureUrl() != null? result.getLineProfile().getPictureUrl().toString() : null;
                            if (mLoginCallback != null) {
                                mLoginCallback.success(new Plugin_login.Result_login(new LineUser(lineUserId, name, accessToken, iconUrl)));
                            }
                            break;
                        case CANCEL:
                            // Login canceled by user
                            if (mLoginCallback != null) {
                                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003)));
                            }
                            break;
                        default:
                            // Login failed due to other error
                            if (mLoginCallback != null) {
                                // The error data message goes along with code 10002 so the caller
                                // can see the SDK's reason.
                                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), result.getErrorData().getMessage()));
                            }
                            break;
                    }
                }catch (Exception e) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                    }
                }
                break;
        }
    }

    /**
     * headUrl is the profile picture URL string or null, and accessToken is the LINE access token
     * string.
     */
    public static class LineUser {
        public String userId;
        public String userName;
        public String accessToken;
        public String headUrl;
        public LineUser(String userId, String userName, String accessToken, String headUrl) {
            this.userId = userId;
            this.userName = userName;
            this.accessToken = accessToken;
            this.headUrl = headUrl;
        }
    }
}
