/*
 * Controls the Android system navigation bar of the current React Native activity. setHidden
 * toggles immersive hide and show flags on the window's decor view, setBackgroundColor sets the
 * bar color and setTranslucent toggles the translucent-navigation window flag. The decor view's
 * system UI flags from construction are kept and combined with each change. Every method returns
 * without effect while no activity is attached.
 */
package com.lorriria.rn.module.sysnavbar;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorriria.util.DeviceUtil;

public class MORNSysNavbarView extends FrameLayout {

    private ThemedReactContext context;
    /**
     * -1 means no activity was attached at construction, so no original flags are known and the
     * hide and show flags are applied alone.
     */
    private int originalFlag = -1;

    public MORNSysNavbarView(ThemedReactContext context) {
        super(context);
        this.context = context;

        if (context.getCurrentActivity() != null) {
            this.originalFlag = context.getCurrentActivity().getWindow().getDecorView().getSystemUiVisibility();
        }
    }

    /**
     * The view's own visibility mirrors the requested state, and the bar change is applied to the
     * whole activity window.
     */
    public void setHidden(boolean hidden) {
        this.setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (hidden) {
            this.hideNavigationBar();
        } else {
            this.showNavigationBar();
        }
    }

    private void hideNavigationBar () {
        if (context.getCurrentActivity() == null) {
            return;
        }

        final View decorView = context.getCurrentActivity().getWindow().getDecorView();
        int visibility;

        if (this.originalFlag != -1) {
            // Hide flags are ORed onto the saved flags, so bits the window already had at
            // construction stay set.
            visibility = this.originalFlag | (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else {
            visibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }

        decorView.setSystemUiVisibility(visibility);

        // Re-apply the flags whenever the system brings the navigation bar back
        decorView.setOnSystemUiVisibilityChangeListener(changedVisibility -> {
            if ((changedVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                decorView.setSystemUiVisibility(visibility);
            }
        });
    }

    private void showNavigationBar () {
        if (context.getCurrentActivity() == null) {
            return;
        }

        final View decorView = context.getCurrentActivity().getWindow().getDecorView();
        int visibility;

        if (this.originalFlag != -1) {
            // Only the hide-navigation flags are dropped here; if the saved flags already
            // contained SYSTEM_UI_FLAG_HIDE_NAVIGATION, it stays set and the bar stays hidden.
            visibility = this.originalFlag | (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        } else {
            visibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

        decorView.setSystemUiVisibility(visibility);

        decorView.setOnSystemUiVisibilityChangeListener(changedVisibility -> {
            // Reapplies the shown state whenever a visibility change arrives without the
            // LAYOUT_STABLE bit.
            if ((changedVisibility & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) == 0) {
                decorView.setSystemUiVisibility(visibility);
            }
        });
    }

    public void setBackgroundColor(String color) {
        try {
            if (context.getCurrentActivity() == null) {
                return;
            }

            // Color.parseColor accepts strings such as "#FF0000" or "red"; an unparsable string
            // throws and is caught below, leaving the color unchanged.
            context.getCurrentActivity().getWindow().setNavigationBarColor(Color.parseColor(color));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void setTranslucent(boolean translucent) {
        if (context.getCurrentActivity() == null) {
            return;
        }

        Window window = context.getCurrentActivity().getWindow();

        // The translucent flag changes only when DeviceUtil.isHaveNavigationBar reports a
        // navigation bar; otherwise the call has no effect.
        if (DeviceUtil.isHaveNavigationBar(context.getCurrentActivity())) {
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }
}
