/*
 * Stand-in for the Egret native engine (a renderer and script runtime, not rebuilt here). It draws
 * nothing and runs no script: initialize gives a fresh, empty root layout, exitGame takes it out
 * of its parent and drops the registered interfaces. The game script's side is played by whoever
 * holds the player (the start command, a test): scriptCall runs an interface that the app
 * registered, and each message that the app sends goes to scriptSide.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class EgretNativeAndroid implements INativePlayer {

    private static final String TAG = "EgretNativeAndroid";

    /**
     * The player made last, for the script's side.
     */
    public static EgretNativeAndroid current;

    /**
     * Receives (name, message) for each message that the app sends to the script.
     */
    public static BiConsumer<String, String> scriptSide = (name, message) -> { };

    public final Config config = new Config();
    public boolean paused;

    private final Context context;
    private final Map<String, INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public static class Config {
        public boolean useCutout;
        public boolean immersiveMode;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * Loads the game at url; false for an empty url.
     */
    public boolean initialize(String url) {
        rootLayout = new FrameLayout(context);
        Log.i(TAG, "initialize " + url);
        return url != null && !url.isEmpty();
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void exitGame() {
        if (rootLayout != null && rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
        interfaces.clear();
        Log.i(TAG, "exitGame");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void setExternalInterface(String name, INativeInterface iface) {
        interfaces.put(name, iface);
    }

    @Override
    public void callExternalInterface(String name, String message) {
        scriptSide.accept(name, message);
    }

    /**
     * The script calls the app's interface name; false when the app registered none under it.
     */
    public boolean scriptCall(String name, String message) {
        INativeInterface iface = interfaces.get(name);
        if (iface != null) {
            iface.callback(message);
        }
        return iface != null;
    }
}
