/*
 * The start command (see README). Under Robolectric, the app's host here, it starts the config
 * service and the game url service of stubs/ on loopback, launches GdMediaPlayerActivity as a
 * device would (it creates the clip's surface and plays its media), follows each activity that the
 * app starts and, once the game has loaded, plays the game script's side: each line of the file
 * named by -Dscript goes as one J2N message to the handler that the app registered, and each N2J
 * message that the app sends back is printed, one a line. A screen that stops the start (the
 * update prompt, the check's error, the retry dialog) is printed instead.
 * -Dconfig and -Durls name other data files for the two services.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gd.sdk.activity.GdMediaPlayerActivity;
import com.mivadex.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ConfigService;
import server.GameUrlService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        ConfigService config = new ConfigService(Paths.get(System.getProperty("config", "stubs/server/config.json")));
        GameUrlService urls = new GameUrlService(Paths.get(System.getProperty("urls", "stubs/server/game_urls.json")));
        System.setProperty("gd.api", config.getAddress());
        System.setProperty("mivadex.api", urls.getAddress());
        EgretNativeAndroid.scriptSide = (name, message) -> {
            if (name.equals("N2J")) {
                System.out.println(message);
            }
        };
        // The device plays any clip: one second long.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        Activity activity = Robolectric.buildActivity(GdMediaPlayerActivity.class).setup().get();
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        while (!(activity instanceof MainActivity)) {
            Intent next = null;
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end && !waitsForUser(activity.getWindow().getDecorView()); ) {
                idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                return;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        for (long end = System.currentTimeMillis() + 10000; !loaded() && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        if (!loaded()) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                print("dialog", dialog.getWindow().getDecorView());
            }
            return;
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.trim().isEmpty()) {
                EgretNativeAndroid.current.scriptCall("J2N", line);
                idle();
            }
        }
        config.stop();
        urls.stop();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean loaded() {
        return EgretNativeAndroid.current != null && EgretNativeAndroid.current.getRootFrameLayout() != null;
    }

    // A screen that shows a button waits for the user.
    private static boolean waitsForUser(View view) {
        if (view instanceof android.widget.Button) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (waitsForUser(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(String screen, View view) {
        StringBuilder text = new StringBuilder(screen + ":");
        collect(view, text);
        System.out.println(text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            text.append(" [").append(((TextView) view).getText()).append("]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
