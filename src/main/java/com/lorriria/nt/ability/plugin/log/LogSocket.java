/*
 * Keeps a single WebSocket client for log messages and reconnects it after each close with a
 * growing delay. onClose schedules a MSG_EMPTY message on mHandler, and the handler connects or
 * reconnects depending on the ready state. The static webSocketConnectNumber and
 * RECONNECT_DELAYED_TIME are shared by every instance. onOpen resets both and cancels any pending
 * retry. After more than ten reconnects the singleton is dropped, so the next getInstance builds a
 * new client.
 */
package com.lorriria.nt.ability.plugin.log;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

public class LogSocket extends WebSocketClient {
    private static final String TAG = "LogSocket";
    private static LogSocket mInstance;

    /**
     * Counts reconnect attempts since the last successful open; an initial connect() is not
     * counted.
     */
    public static int webSocketConnectNumber = 0;
    /**
     * Milliseconds before the next retry; doubled after each close and set back to 500 on open.
     */
    public static int RECONNECT_DELAYED_TIME = 500;

    public static LogSocket getInstance(URI uri) {
        if (mInstance == null) {
            synchronized (LogSocket.class) {
                if (mInstance == null) {
                    mInstance = new LogSocket(uri);
                }
            }
        }
        return mInstance;
    }

    public LogSocket(URI uri) {
        super(uri,new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        webSocketConnectNumber = 0;
        RECONNECT_DELAYED_TIME = 500;
        mHandler.removeMessages(MSG_EMPTY);
    }

    @Override
    public void send(String text) {
        super.send(text);
    }

    @Override
    public void onMessage(String message) {
        Log.i("LogWebsocketSer", "message =========== "+message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        mHandler.removeMessages(MSG_EMPTY);
        mHandler.sendEmptyMessageDelayed(MSG_EMPTY, RECONNECT_DELAYED_TIME);
        // Doubling after scheduling makes the waits 500, 1000, 2000 ms and so on.
        RECONNECT_DELAYED_TIME *= 2;
        Log.i("LogWebsocketSer", "==================onClose=========== ");
    }

    @Override
    public void onError(Exception ex) {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing LogSocket, so that
     * thread needs one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Attempts 0 to 10 are allowed, so up to eleven reconnects run before giving up.
            if (webSocketConnectNumber <= 10) {
                //重连次数，可以在这里设定
                if (mInstance!=null) {
                    try {
                        ReadyState readyState = mInstance.getReadyState();
                        if (readyState.equals(ReadyState.NOT_YET_CONNECTED)) {
                            mInstance.connect();
                        } else if (readyState.equals(ReadyState.CLOSED) || readyState.equals(ReadyState.CLOSING)) {
                            mInstance.reconnect();
                            webSocketConnectNumber++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }else{
                mHandler.removeMessages(MSG_EMPTY);
                // Clearing the singleton stops retries; getInstance then creates a new client for
                // the given URI.
                mInstance=null;
            }
        }
    };
    public static final int MSG_EMPTY = 5;
}
