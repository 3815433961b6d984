/*
 * Reports the device's network type on request and emits "onChanged" events when connectivity
 * changes. onBoot stores the ConnectivityManager and registers a single NetworkCallback for a
 * default NetworkRequest. On availability, loss or unavailability, that callback waits 500 ms and
 * emits the current type through the adapter. getInfo answers a direct query using
 * NetworkUtil.getType on the application context.
 */
package com.lorriria.nt.ability.plugin.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.NetworkUtil;

public class PluginAdapter_network extends PluginAdapter<Plugin_network> {
    /**
     * Public so that NetworkCallback.sendChanged can read it. It is set in onBoot before the
     * callback is registered, so it is non-null whenever an event fires.
     */
    public ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onBoot(Activity activity, Info info, Callback<Info> callback) {
        connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        //注册监听
        if (null == networkCallback) {
            networkCallback = new NetworkCallback(this);
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        }

        // Boot always succeeds and hands back the info it was given, unchanged.
        callback.success(info);
    }

    public PluginAdapter_network() {
        name = "default";
        version = "1.0.0";
        apiList.add("getInfo");
    }

    public void getInfo(Activity activity, Plugin_network.Opt_getInfo opt, Callback<Plugin_network.Result_getInfo> callback) {
        String networkState = NetworkUtil.getType(activity.getApplicationContext());
        callback.success(new Plugin_network.Result_getInfo(networkState));
    }

    public class NetworkCallback extends ConnectivityManager.NetworkCallback {
        public PluginAdapter_network adapter;

        public NetworkCallback(PluginAdapter_network adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            sendChanged("onAvailable");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            sendChanged("onUnavailable");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            sendChanged("onLost");
        }


        public void sendChanged(String msg) {
            Log.d("NetworkCallback", msg);
            // 延迟0.5s再通知网络变化
            Handler handler = new Handler();
            Runnable runnable = () -> adapter.emit("onChanged", new Plugin_network.Result_getInfo(NetworkUtil.getType(adapter.connectivityManager)));
            handler.postDelayed(runnable, 500L);
        }


    }
}
