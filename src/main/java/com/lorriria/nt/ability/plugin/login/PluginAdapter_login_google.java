/*
 * Google Sign-In login adapter exposing "login" and "logout" to the plugin layer. login keeps the
 * caller's callback in a static field, verifies that the store package is installed and starts the
 * sign-in intent with request code 10008. The host forwards the activity result to
 * onActivityResult, which reads the account and completes that stored callback. Because the
 * callback is static, a newer login replaces the one still waiting. logout builds its own client
 * and reports through the callback passed to it.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorriria.core.Callback;
import com.lorriria.util.PhoneUtil;

public class PluginAdapter_login_google extends PluginAdapter_login_base {
    /**
     * Only the latest login's callback is kept; onActivityResult completes this one.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    public PluginAdapter_login_google() {
        classPath2CheckEnabled = "com.google.android.gms.auth.api.signin.GoogleSignInClient";
        name = "google";
        version = "1.0.0";
        apiList.add("login");
        apiList.add("logout");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Origin codes mapped to message keys; getSubMsgCodeByOriginCode turns 10001 and 10002
        // into the codes sent back in Msg_login.
        mDefaultMsg.put(10001, "google_not_install");
        mDefaultMsg.put(10002, "google_login_error");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;
        if (PhoneUtil.checkApkExist(activity, "com.android.vending")) {
            Intent intent = getClient(activity, opt.googleServerId).getSignInIntent();
            // 10008 must match the case in onActivityResult, or the result will not be handled.
            activity.startActivityForResult(intent, 10008);
        } else {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
        }
    }

    public void logout(Activity activity, Plugin_login.Opt_logout opt, Callback<Plugin_login.Result_logout> callback) {
        // Always answers through success: 1 when the sign-out task succeeds, 0 otherwise; fail is
        // never called.
        getClient(activity, opt.googleServerId).signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                callback.success(new Plugin_login.Result_logout(task.isSuccessful() ? 1 : 0));
            }
        });
    }

    private GoogleSignInClient getClient(Activity activity, String serverId) {
        // requestIdToken makes the returned account carry an ID token issued for the given server
        // client ID, and requestEmail adds the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, gso);
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case 10008:
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);
                    // getResult throws ApiException when sign-in fails or is cancelled; that lands
                    // in the catch and is reported as 10002 with the exception message.
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    if (mLoginCallback != null) {
                        // The bean's accessToken is filled from getIdToken, not from an OAuth
                        // access token.
                        mLoginCallback.success(new Plugin_login.Result_login(new GoogleSignInBean(account.getIdToken(), account.getId(), account.getDisplayName(), account)));
                    }
                } catch (Exception e) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002), e.getMessage()));
                    }
                }
                break;
        }
    }

    public static class GoogleSignInBean {
        String accessToken;
        String userId;
        String nickName;
        GoogleSignInAccount account;

        public GoogleSignInBean(String accessToken, String userId, String nickName, GoogleSignInAccount account) {
            this.accessToken = accessToken;
            this.userId = userId;
            this.nickName = nickName;
            this.account = account;
        }
    }
}
