/*
 * Exposes permission check, rationale and request operations to the plugin layer. check and
 * shouldShowRequestRationale answer at once through their callback. request instead stores its
 * callback in mCallback and returns, and the answer arrives later when the listener registered in
 * onInit receives the activity's permission-result event. Only one request can be pending: a
 * second call before the result replaces the stored callback, so the first caller is never
 * answered.
 */
package com.lorriria.nt.ability.plugin.permission;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.PermissionUtil;

public class PluginAdapter_permission_default extends PluginAdapter<Plugin_permission> {
    /**
     * Pending callback of the latest request; request sets it, and the event listener clears it
     * after one delivery.
     */
    private Callback<Plugin_permission.Result_request> mCallback;

    public PluginAdapter_permission_default() {
        name = "default";
        version = "1.0.0";
        apiList.add("check");
        apiList.add("shouldShowRequestRationale");
        apiList.add("request");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Registered once at init and kept for the adapter's life; a request made before onInit
        // runs would have no listener to receive its result.
        Core.emitter.on(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onRequestPermissionsResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onRequestPermissionsResult data, Emitter context) {
                try {
                    if (mCallback != null) {
                        mCallback.success(new Plugin_permission.Result_request(data));
                        // Clearing makes each result answer its request exactly once; a later
                        // result event with no pending request is ignored.
                        mCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void check(Activity context, Plugin_permission.Opt_check opt, Callback<Plugin_permission.Result_check> callback) {
        boolean granted = PermissionUtil.check(context.getApplicationContext(), opt.permission);
        callback.success(new Plugin_permission.Result_check(granted));
    }

    public void shouldShowRequestRationale(Activity context, Plugin_permission.Opt_shouldShowRequestRationale opt, Callback<Plugin_permission.Result_shouldShowRequestRationale> callback) {
        boolean shouldShow = PermissionUtil.shouldShowRequestRationale(context, opt.permission);
        callback.success(new Plugin_permission.Result_shouldShowRequestRationale(shouldShow));
    }

    public void request(Activity context, Plugin_permission.Opt_request opt, Callback<Plugin_permission.Result_request> callback) {
        // Stored before the request starts so the asynchronous result event finds the callback
        // waiting.
        mCallback = callback;
        PermissionUtil.request(context, opt.permissions);
    }
}
