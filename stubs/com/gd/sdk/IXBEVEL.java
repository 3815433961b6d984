/*
 * Stand-in for the publisher SDK's facade: its sign-in, billing, member centre, customer service
 * and share services are not rebuilt here. Each call answers its listener on the main thread:
 * start succeeds, login signs in with a new session, a server check answers for the asked code,
 * pay answers unpaid, the member centre logs out (or, asked to bind, marks the account bound in
 * GDLib's config and closes), share succeeds for an http(s) link. Events and roles are logged.
 */
package com.gd.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gd.gdcore.utils.ResLoader;
import com.gd.gdlib.GDLib;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.ValvivikCheckServerListener;
import com.gd.sdk.listener.ValvivikFacebookShareListener;
import com.gd.sdk.listener.ValvivikLoginListener;
import com.gd.sdk.listener.ValvivikMemberBindListener;
import com.gd.sdk.listener.ValvivikMemberListener;
import com.gd.sdk.listener.ValvivikPayListener;
import com.gd.sdk.listener.ValvivikStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.Map;
import java.util.UUID;

public class IXBEVEL {

    private static final String TAG = "IXBEVEL";

    private static User user;
    private static Server server;

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void valvivikStart(Activity activity, ValvivikStartListener listener) {
        answer(listener::onSuccess);
    }

    public static void valvivikLogin(Activity activity, ValvivikLoginListener listener) {
        user = new User(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        final User signedIn = user;
        answer(() -> listener.onLogin(signedIn, server));
    }

    public static void valvivikCheckServer(Activity activity, Map<String, String> map, ValvivikCheckServerListener listener) {
        server = new Server(map.get("serverCode"));
        final Server checked = server;
        answer(() -> listener.onCheckServer(checked));
    }

    public static void valvivikPay(Activity activity, Map<String, String> map, ValvivikPayListener listener) {
        Log.i(TAG, "pay " + map + ": unpaid");
        answer(() -> listener.onPayResult(false, 0));
    }

    public static void valvivikMemberCenter(Activity activity, ValvivikMemberListener listener) {
        answer(() -> {
            user = null;
            listener.onLogout();
        });
    }

    public static void valvivikMemberCenter(Activity activity, ValvivikMemberBindListener listener) {
        answer(() -> {
            GDLib.getInstance().getConfigSP(activity).setIsBinding("1");
            listener.onClose();
        });
    }

    public static void valvivikLogout(Activity activity) {
        user = null;
        Log.i(TAG, "logout");
    }

    public static Dialog valvivikCs(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(ResLoader.getString(activity, "gd_cs_title"));
        return dialog;
    }

    public static void valvivikFacebookShare(Activity activity, GDShareFacebookContent content, ValvivikFacebookShareListener listener) {
        String link = content.getLinkUrl();
        int result = link != null && (link.startsWith("http://") || link.startsWith("https://")) ? 1 : 0;
        answer(() -> listener.onFacebookShare(result));
    }

    public static void valvivikEvent(Activity activity, String event, Map<String, Object> values) {
        Log.i(TAG, "event " + event + " " + values);
    }

    public static void valvivikNewRoleName(Activity activity, String roleId, String roleName) {
        Log.i(TAG, "new role " + roleId + " " + roleName);
    }

    public static void valvivikSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
        Log.i(TAG, "role " + roleId + " " + roleName + " " + roleLevel);
    }

    public static void valvivikStartGameForEventRecorded(Activity activity) {
        Log.i(TAG, "start game recorded");
    }
}
