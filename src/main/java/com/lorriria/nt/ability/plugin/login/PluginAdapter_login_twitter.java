/*
 * Twitter login adapter exposing only "login". onInit sets up the Twitter SDK with the consumer
 * key and secret from string resources. login creates a TwitterLoginButton, attaches a callback
 * and clicks it to start authorization. The host must forward activity results to
 * onActivityResult, which hands them to that button. On a session, verifyCredentials fetches the
 * user, and a TwitterUser combining session token, user data and the configured key and secret
 * goes to the static callback.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.util.PhoneUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import retrofit2.Call;

public class PluginAdapter_login_twitter extends PluginAdapter_login_base {
    /**
     * Static callback and button shared across instances; each login replaces both.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;
    private static TwitterLoginButton mTwitterLogin;

    public PluginAdapter_login_twitter() {
        classPath2CheckEnabled = "com.twitter.sdk.android.core.TwitterConfig";
        name = "twitter";
        version = "1.0.1";
        apiList.add("login");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Must run before login, because the button and TwitterCore rely on this configuration.
        Twitter.initialize(new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(context.getString(R.string.twitter_consumer_key), context.getString(R.string.twitter_consumer_secret)))
                .debug(false)
                .build());
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "twitter_not_install");
        // No 10002 entry here: 10003 marks an authorization failure and 10004 a failure while
        // fetching the user.
        mDefaultMsg.put(10003, "twitter_login_error");
        mDefaultMsg.put(10004, "get_twitter_info_error");
    }

    public void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        mLoginCallback = callback;
        if (PhoneUtil.checkApkExist(activity, "com.twitter.android")) {
            // The button is never shown; it is created only to drive the SDK's login flow and kept
            // so onActivityResult can reach it.
            mTwitterLogin = new TwitterLoginButton(activity);
            mTwitterLogin.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    getTwitterInfo(activity, result);
                }

                @Override
                public void failure(TwitterException exception) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003),exception.getMessage()));
                }
            });
            // performClick starts authorization; the outcome arrives through the callback above
            // once onActivityResult forwards the result.
            mTwitterLogin.performClick();
        } else {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
        }
    }

    private void getTwitterInfo(Activity activity, Result<TwitterSession> result) {
        TwitterSession session = result.data;

        AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();

        Boolean includeEntities = false;
        Boolean skipStatus = true;
        Boolean includeEmail = false;
        // Entities and email are not requested and the latest status is skipped, so the User
        // carries profile fields only.
        Call<User> call = accountService.verifyCredentials(includeEntities, skipStatus, includeEmail);

        call.enqueue(new com.twitter.sdk.android.core.Callback<User>() {
            @Override
            public void success(Result<User> result) {
                try {
                    TwitterUser twitterUser = new TwitterUser();
                    // With no user data, user and headUrl stay null while the session fields are
                    // still filled.
                    if (result != null && result.data != null) {
                        User user = result.data;
                        twitterUser.user = user;
                        twitterUser.headUrl = user.profileImageUrl;
                    }
                    // The cast assumes the session's token is a TwitterAuthToken; a
                    // ClassCastException is caught below and reported as 10004.
                    twitterUser.authToken = ((TwitterAuthToken) session.getAuthToken()).token;
                    twitterUser.authTokenSecret = ((TwitterAuthToken) session.getAuthToken()).secret;
                    // The numeric user ID is turned into a string by concatenation with "".
                    twitterUser.userId = "" + session.getUserId();
                    twitterUser.nickname = session.getUserName();
                    // The configured consumer key and secret are copied into the result alongside
                    // the user's token and secret.
                    twitterUser.twitterId = activity.getResources().getString(R.string.twitter_consumer_key);
                    twitterUser.twitterSecret = activity.getResources().getString(R.string.twitter_consumer_secret);
                    twitterUser.twitterSession = session;
                    if (mLoginCallback != null) {
                        mLoginCallback.success(new Plugin_login.Result_login(twitterUser));
                    }
                } catch (Exception e) {
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10004), e.getMessage()));
                    }
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10004), exception.getMessage()));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
        try {
            // Every request code is passed on; before any login mTwitterLogin is null and nothing
            // happens, and exceptions are only printed.
            if (mTwitterLogin != null) {
                mTwitterLogin.onActivityResult(requestCode, resultCode, resultData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled in getTwitterInfo; user and headUrl may be null, the session fields are always set
     * there.
     */
    public static class TwitterUser {
        public String authToken;
        public String authTokenSecret;
        public String headUrl;
        public String nickname;
        public String userId;
        public String twitterId;
        public String twitterSecret;
        public TwitterSession twitterSession;
        public User user;
    }
}
