/*
 * Drives the start screens under Robolectric, using the shadow media player and AppHost. playClip
 * builds GdMediaPlayerActivity and fires surfaceCreated by hand, and the clip tests then advance
 * the main looper's clock. The check tests change the reply with AppHost.editConfig, build
 * GdCheckVersionActivity, and idle until the screen finishes or shows its button. They then read
 * the started intent, the stored preferences, or the message and button text.
 */
package com.gd.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivadex.AppHost;
import com.mivadex.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the clip hands on to the version check, which stores the settings and starts the
 * game, or stops at the update prompt or the error with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test. The language and retry tests call it again before their second
        // request and then expect the outcome of an unedited reply.
        AppHost.start();
    }

    private static ActivityController<GdMediaPlayerActivity> playClip() {
        // setup runs create, start and resume, so the surface view already exists when its
        // callbacks are fired below.
        ActivityController<GdMediaPlayerActivity> controller = Robolectric.buildActivity(GdMediaPlayerActivity.class).setup();
        Activity activity = controller.get();
        // Takes the surface view as the first child of the content frame; a change to that layout
        // order breaks this cast.
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Every callback registered on the fake holder gets surfaceCreated, as it would when a
        // device creates the surface, and that is when the activity plays its clip.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    @Test
    public void clipPlaysThenOpensTheCheck() {
        // Every data source reports a one-second clip. The two idles straddle its end: at 500 ms
        // nothing has started yet, and at 500 + 600 = 1100 ms the clip is past its 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = playClip().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull("the check waits for the clip's end", shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GdCheckVersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The clip screen is expected to finish itself when it hands over to the check.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipThatFailsGoesStraightToTheCheckAndReleasesThePlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each player that is created, so its state can be read after
        // destroy.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // No media info: the device can't play the clip.
        ActivityController<GdMediaPlayerActivity> controller = playClip();
        // The check is expected to start right away, without any looper time being advanced.
        assertEquals(GdCheckVersionActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Taking the activity through to destroy must release the player, which leaves it in END,
        // and close the clip's asset descriptor.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // afd is private, so the test reads it through reflection; renaming that field breaks this
        // test.
        Field clip = GdMediaPlayerActivity.class.getDeclaredField("afd");
        clip.setAccessible(true);
        assertFalse("the clip's file is closed", ((AssetFileDescriptor) clip.get(controller.get())).getFileDescriptor().valid());
    }

    private static Activity check() {
        // setup runs onCreate, whose init sends the first check request at once.
        return Robolectric.buildActivity(GdCheckVersionActivity.class).setup().get();
    }

    private static Button button(Activity activity) {
        // Relies on the check layout: one LinearLayout in the content frame, with the message at
        // index 0 and the button at index 1.
        return (Button) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    private static String message(Activity activity) {
        return ((TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void checkStoresTheSettingsAndStartsTheGame() throws Exception {
        Activity activity = check();
        // The reply comes back through a post to the main looper, so the test waits on a condition
        // rather than for a fixed time.
        AppHost.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences config = activity.getSharedPreferences("gd_config", Context.MODE_PRIVATE);
        assertEquals("account,google", config.getString("loginType", null));
        assertEquals(1, config.getInt("isShowFb", 0));
        assertEquals(1, config.getInt("refundOn", 0));
        // The default reply appoints no language, so the key must be absent.
        assertFalse(config.contains("language"));
        assertFalse("an empty notice url is not stored", config.contains("noticeUrl"));
        assertEquals("public_profile,email", activity.getSharedPreferences("gd_facebook", Context.MODE_PRIVATE).getString("permission", null));
        assertEquals("100200300", activity.getSharedPreferences("gd_whatsapp", Context.MODE_PRIVATE).getString("merchantId", null));
        assertTrue(activity.getSharedPreferences("gd_comment", Context.MODE_PRIVATE).getBoolean("commentOn", false));
        SharedPreferences login = activity.getSharedPreferences("gd_login", Context.MODE_PRIVATE);
        assertTrue("mhbr 0 saves auto login", login.getBoolean("autoLogin", false));
        assertTrue(login.getBoolean("isCancel", false));
    }

    @Test
    public void appointedLanguageIsStoredAndAnOldOneRemoved() throws Exception {
        // With isAppointLanguage set to 1, the reply's language is expected to be stored. The
        // second run, after a fresh start, expects it to be removed.
        AppHost.editConfig(true, "isAppointLanguage", 1);
        AppHost.editConfig(true, "language", "th");
        Activity activity = check();
        AppHost.idleUntil(activity::isFinishing);
        SharedPreferences config = activity.getSharedPreferences("gd_config", Context.MODE_PRIVATE);
        assertEquals("th", config.getString("language", null));

        AppHost.start();
        activity = check();
        AppHost.idleUntil(activity::isFinishing);
        // config is the same preferences object that Android hands out for that name, so the
        // second check's removal shows up in it without reading the file again.
        assertFalse(config.contains("language"));
    }

    @Test
    public void emptyNewestVersionStillStartsTheGame() throws Exception {
        // An empty newestPackageVersion must not block the start, even though GDVersionInfo keeps
        // that value as an int.
        AppHost.editConfig(true, "newestPackageVersion", "");
        Activity activity = check();
        AppHost.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerPackageShowsTheUpdatePrompt() throws Exception {
        // A newest version of 2 is expected to make the reply ask for an update, so the button
        // appears instead of the screen finishing.
        AppHost.editConfig(true, "newestPackageVersion", "2");
        Activity activity = check();
        AppHost.idleUntil(() -> button(activity).isShown());
        // With no updateContent in the reply, the prompt is expected to fall back to the app's
        // gd_prompt_content string.
        assertEquals(activity.getString(com.mivadex.R.string.gd_prompt_content), message(activity));
        assertEquals("Update", button(activity).getText().toString());

        // Once versionInfo is set, the click opens packageUrl rather than checking again.
        button(activity).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://store.example/apps/com.mivadex", open.getDataString());
        assertFalse(activity.isFinishing());
        // The earlier getNextStartedActivity already took the view intent, so null here means
        // nothing else was started.
        assertNull("the game does not start", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverUpdateTextWinsOverTheDefault() throws Exception {
        AppHost.editConfig(true, "newestPackageVersion", "2");
        AppHost.editConfig(true, "updateContent", "Version 2 is out");
        Activity activity = check();
        AppHost.idleUntil(() -> button(activity).isShown());
        assertEquals("Version 2 is out", message(activity));
    }

    @Test
    public void refusedCheckShowsTheErrorAndRetryAsksAgain() throws Exception {
        // A different secret is expected to make the service refuse the request, which leaves the
        // screen on gd_update_error_content with the Retry button.
        AppHost.editConfig(false, "secret", "another secret");
        Activity activity = check();
        AppHost.idleUntil(() -> button(activity).isShown());
        assertEquals(activity.getString(com.mivadex.R.string.gd_update_error_content), message(activity));
        assertEquals("Retry", button(activity).getText().toString());

        // The host is started again before the click, so the repeated check is expected to succeed
        // and start the game.
        AppHost.start();
        button(activity).performClick();
        AppHost.idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownGamecodeIsRefused() throws Exception {
        // An empty games object leaves the app's game code unknown, so the check is expected to
        // end on the Retry button.
        AppHost.editConfig(false, "games", new org.json.JSONObject());
        Activity activity = check();
        AppHost.idleUntil(() -> button(activity).isShown());
        assertEquals("Retry", button(activity).getText().toString());
    }
}
