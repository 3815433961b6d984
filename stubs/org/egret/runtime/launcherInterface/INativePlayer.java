/*
 * Stand-in for the Egret native runtime's player interface (the engine is not rebuilt here):
 * the app registers interfaces that the game script calls, and calls the script's interfaces.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }

    void setExternalInterface(String name, INativeInterface iface);

    void callExternalInterface(String name, String message);
}
