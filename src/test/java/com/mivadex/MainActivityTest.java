/*
 * Drives MainActivity under Robolectric against the loopback services that AppHost starts, and
 * captures every call the engine makes toward the script as "name message". Most tests first load
 * the activity and wait, idling the main looper, until the engine has a root frame. They then play
 * the script by calling J2N with a JSON event and reading at most one N2J reply. The checks cover
 * that reply, the loading views, the dialogs shown and the log lines the SDK facade writes under
 * its tag. setUp restores the services' data files and the url setting before each test, so edits
 * made by one test don't carry into the next.
 */
package com.mivadex;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game load and the game script bridge, with the engine stand-in playing the script's side.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Filled by the scriptSide callback; send clears it first, so only the reply to the current
     * message is counted.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * Kept so that lifecycleReachesTheEngine can drive pause, resume, stop and destroy on the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets mivadex.api too, so the refused port set in
        // failedRequestShowsTheRetryDialogWhoseOkAsksAgain and the entries written by editUrls
        // don't leak into later tests.
        AppHost.start();
        // Replaced per test, so the lambda writes into this test instance's replies list.
        EgretNativeAndroid.scriptSide = (name, message) -> replies.add(name + " " + message);
    }

    private void load() throws Exception {
        // setup() takes the activity through create, start and resume; the engine's root frame
        // exists only once a game has been loaded, hence the wait.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppHost.idleUntil(() -> engine().getRootFrameLayout() != null);
    }

    /**
     * Reads the static field on each call, so after a reload it returns whichever engine is
     * current at that moment.
     */
    private static EgretNativeAndroid engine() {
        return EgretNativeAndroid.current;
    }

    /**
     * The script sends message; the N2J reply, or null when none came.
     */
    private JSONObject send(String message) throws Exception {
        replies.clear();
        // A false result means no handler is registered under J2N.
        assertTrue("J2N is registered", engine().scriptCall("J2N", message));
        // The SDK facade answers by posting to the main looper, so the replies for jqLogin, jqPay,
        // jqBind and the like arrive only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Each script message must produce at most one reply.
        assertTrue(replies.size() <= 1);
        if (replies.isEmpty()) {
            return null;
        }
        // "N2J " is 4 characters, so substring(4) leaves only the JSON; for example, "N2J
        // {\"event\":\"jqInit\"}" becomes {"event":"jqInit"}.
        assertTrue(replies.get(0).startsWith("N2J "));
        return new JSONObject(replies.get(0).substring(4));
    }

    /**
     * Matches the whole message exactly, not a substring.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private String progressText() {
        return ((TextView) activity.findViewById(R.id.id_loading_text)).getText().toString();
    }

    /**
     * The idle runs whatever the click posted, such as a new load after the retry.
     */
    private void clickOk(Dialog dialog) {
        dialog.findViewById(R.id.gd_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The engine was stopped and loaded again, with the bar at 0% and the handlers registered.
     */
    private void assertReloaded(FrameLayout before) throws Exception {
        // An old root with no parent means the earlier engine was taken out of the content view.
        assertNull(before.getParent());
        FrameLayout root = engine().getRootFrameLayout();
        assertNotSame(before, root);
        assertSame(activity.findViewById(R.id.content), root.getParent());
        assertEquals("0%", progressText());
        // Any reply to jqInit shows that the new engine has its handlers registered.
        assertNotNull(send("{\"event\":\"jqInit\",\"data\":{}}"));
    }

    @Test
    public void gameLoadReachesTheEngineWithTheServiceUrl() throws Exception {
        load();
        FrameLayout root = engine().getRootFrameLayout();
        assertSame(activity.findViewById(R.id.content), root.getParent());
        // The game stays hidden behind the loading view until closeLoading arrives.
        assertEquals(View.INVISIBLE, root.getVisibility());
        // The engine is initialised with the url that the url service returns for the app's
        // request.
        assertTrue(logged("EgretNativeAndroid", "initialize https://game.example/mivadex/index.html"));
        ImageView image = activity.findViewById(R.id.id_loading_image);
        assertEquals(R.mipmap.hw_loading, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedRequestShowsTheRetryDialogWhoseOkAsksAgain() throws Exception {
        int port;
        // Binds an ephemeral loopback port and closes it straight away, so connections to that
        // port are refused and the game url request fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        // Overrides the value set by AppHost.start in setUp, and only for this test.
        System.setProperty("mivadex.api", "http://127.0.0.1:" + port);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdDialogView);
        assertTrue(dialog.isShowing());

        clickOk(dialog);
        assertFalse(dialog.isShowing());
        // OK starts a new request, which fails again and shows a second dialog.
        AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertNull("no game loaded", engine().getRootFrameLayout());
    }

    @Test
    public void unusableRepliesShowTheRetryDialogAndNoEngine() throws Exception {
        // No entry (404), a reply without status, and a url that the engine refuses.
        JSONObject[] answers = {null, new JSONObject().put("url", "https://game.example/mivadex/index.html"),
                new JSONObject().put("url", "").put("status", "1")};
        // Dialogs shown within one test accumulate, so answer i is confirmed when the count
        // reaches i + 1; the third answer waits for 3.
        for (int i = 0; i < answers.length; i++) {
            AppHost.editUrls(answers[i]);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int shown = i + 1;
            AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().size() == shown);
            assertTrue(ShadowDialog.getLatestDialog() instanceof GdDialogView);
            // Only the loading view is in the content, so no engine frame was added.
            assertEquals("only the loading view", 1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
        }
    }

    @Test
    public void jqInitAddsUrlAndStatus() throws Exception {
        load();
        // The reply keeps the script's own field a=1 and adds url and status.
        JSONObject reply = send("{\"event\":\"jqInit\",\"data\":{\"a\":1}}");
        assertEquals("jqInit", reply.getString("event"));
        assertEquals("https://game.example/mivadex/index.html", reply.getJSONObject("data").getString("url"));
        assertEquals("1", reply.getJSONObject("data").getString("status"));
        assertEquals(1, reply.getJSONObject("data").getInt("a"));
    }

    @Test
    public void jqLoginAddsTheSession() throws Exception {
        load();
        JSONObject data = send("{\"event\":\"jqLogin\",\"data\":{}}").getJSONObject("data");
        // Both values come from the session that the SDK facade creates at login.
        assertFalse(data.getString("sessionid").isEmpty());
        assertFalse(data.getString("token").isEmpty());
    }

    @Test
    public void closeLoadingShowsTheEngine() throws Exception {
        load();
        String message = "{\"event\":\"closeLoading\",\"data\":{}}";
        // closeLoading is echoed back unchanged.
        assertEquals(new JSONObject(message).toString(), send(message).toString());
        assertEquals(View.VISIBLE, engine().getRootFrameLayout().getVisibility());
    }

    @Test
    public void jqCheckServerRecordsTheStart() throws Exception {
        load();
        JSONObject reply = send("{\"event\":\"jqCheckServer\",\"data\":{\"serverCode\":\"s1\"}}");
        // The server check answers for the code that was asked for, and the start is recorded.
        assertEquals("success", reply.getJSONObject("data").getString("status"));
        assertEquals("s1", reply.getJSONObject("data").getString("serverCode"));
        assertTrue(logged("IXBEVEL", "start game recorded"));
    }

    @Test
    public void rolesAreRecordedAndEchoed() throws Exception {
        load();
        assertEquals("jqRoleCreate", send("{\"event\":\"jqRoleCreate\",\"data\":{\"roleID\":\"7\",\"Rolename\":\"Ann\"}}").getString("event"));
        assertTrue(logged("IXBEVEL", "new role 7 Ann"));
        assertEquals("jqRoleSelection", send("{\"event\":\"jqRoleSelection\",\"data\":{\"roleID\":\"7\",\"Rolename\":\"Ann\",\"rolelevel\":\"3\"}}").getString("event"));
        assertTrue(logged("IXBEVEL", "role 7 Ann 3"));
    }

    @Test
    public void trackedEventGoesToTheSdkWithoutReply() throws Exception {
        load();
        // A tracked event gets no reply; its content field reaches the SDK under the key af_key.
        assertNull(send("{\"event\":\"VIP3\",\"data\":{\"content\":\"day1\"}}"));
        assertTrue(logged("IXBEVEL", "event VIP3 {af_key=day1}"));
    }

    @Test
    public void runProgressMovesTheBar() throws Exception {
        load();
        // Cur 5 of total 10 gives 50; sending the same value again leaves the bar and the text at
        // 50.
        assertNull(send("{\"event\":\"runProgress\",\"data\":{\"total\":\"10\",\"cur\":\"5\"}}"));
        assertNull(send("{\"event\":\"runProgress\",\"data\":{\"total\":\"10\",\"cur\":\"5\"}}"));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.id_loading_progress)).getProgress());
        assertEquals("50%", progressText());
    }

    @Test
    public void jqPayAnswersUnpaidWithoutTheRequestFields() throws Exception {
        load();
        JSONObject data = send("{\"event\":\"jqPay\",\"data\":{\"roleLevel\":\"12\",\"subject_id\":\"s\",\"proItemId\":\"p\",\"price\":6}}").getJSONObject("data");
        // The reply data keeps only price; the SDK sees only level, taken from roleLevel.
        assertEquals("{\"price\":6}", data.toString());
        assertTrue(logged("IXBEVEL", "pay {level=12}: unpaid"));
    }

    @Test
    public void jqUserCenterLogoutReloadsTheGame() throws Exception {
        load();
        FrameLayout before = engine().getRootFrameLayout();
        // The facade's member centre logs out, and the activity then reloads the game.
        assertEquals("jqUserCenter", send("{\"event\":\"jqUserCenter\",\"data\":{}}").getString("event"));
        assertReloaded(before);
    }

    @Test
    public void jqBindMarksTheAccountBound() throws Exception {
        load();
        // Status 0 before binding; the bind listener sets binding to "1" in GDLib's config, so
        // later queries report 1.
        assertEquals(0, send("{\"event\":\"jqQueryBound\",\"data\":{}}").getJSONObject("data").getInt("status"));
        assertEquals(1, send("{\"event\":\"jqBind\",\"data\":{}}").getJSONObject("data").getInt("status"));
        assertEquals(1, send("{\"event\":\"jqQueryBound\",\"data\":{}}").getJSONObject("data").getInt("status"));
    }

    @Test
    public void doJsReadyDescribesTheApp() throws Exception {
        load();
        JSONObject data = send("{\"event\":\"doJsReady\",\"data\":{}}").getJSONObject("data");
        assertEquals("com.mivadex", data.getString("packageName"));
        assertEquals("1", data.getString("appVersion"));
        // sysLanguage follows the default locale, while both user and channel language are fixed
        // at zh-CN.
        assertEquals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), data.getString("sysLanguage"));
        assertEquals("zh-CN", data.getString("userLanguage"));
        assertEquals("zh-CN", data.getString("channelLanguage"));
        assertEquals("[\"bindAccount\"]", data.getJSONArray("functionParameters").toString());
        assertEquals("android", new JSONObject(data.getString("equipmentInfo")).getString("os"));
        assertTrue(data.has("releaseDate"));
    }

    @Test
    public void exitGameLogsOutAndFinishes() throws Exception {
        load();
        FrameLayout root = engine().getRootFrameLayout();
        // exitGame gets no reply; the activity finishes, the engine frame is detached and the SDK
        // logs out.
        assertNull(send("{\"event\":\"exitGame\",\"data\":{}}"));
        assertTrue(activity.isFinishing());
        assertNull(root.getParent());
        assertTrue(logged("IXBEVEL", "logout"));
    }

    @Test
    public void jqConversationShowsCustomerService() throws Exception {
        load();
        assertEquals("jqConversation", send("{\"event\":\"jqConversation\",\"data\":{}}").getString("event"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Customer service is the facade's plain Dialog, not the retry dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof GdDialogView);
    }

    @Test
    public void jqFbShareReportsTheShare() throws Exception {
        load();
        // The facade counts only http or https links as shared, so "game" fails.
        assertEquals("success", send("{\"event\":\"jqFbShare\",\"data\":{\"link\":\"https://game.example/s\"}}").getJSONObject("data").getString("status"));
        assertEquals("fail", send("{\"event\":\"jqFbShare\",\"data\":{\"link\":\"game\"}}").getJSONObject("data").getString("status"));
    }

    @Test
    public void jqLineShareOpensTheLink() throws Exception {
        load();
        assertEquals("success", send("{\"event\":\"jqLineShare\",\"data\":{\"link\":\"https://line.example/s\"}}").getJSONObject("data").getString("status"));
        // Line share opens the link in a browsable VIEW intent and does not go through the SDK.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://line.example/s", intent.getDataString());
    }

    @Test
    public void accountSwitchAndReloadRestartTheGame() throws Exception {
        load();
        FrameLayout before = engine().getRootFrameLayout();
        // reloadGame restarts the engine without logging out; the log is checked before the
        // account switch, because log lines stay for the rest of the test.
        assertNull(send("{\"event\":\"reloadGame\",\"data\":{}}"));
        assertReloaded(before);
        assertFalse(logged("IXBEVEL", "logout"));

        before = engine().getRootFrameLayout();
        // Switching accounts also restarts the engine, and it logs out as well.
        assertNull(send("{\"event\":\"jqSAccount\",\"data\":{}}"));
        assertReloaded(before);
        assertTrue(logged("IXBEVEL", "logout"));
    }

    @Test
    public void retryDialogReloadsAKnownGame() throws Exception {
        load();
        FrameLayout before = engine().getRootFrameLayout();
        // showLoadingMsg opens the retry dialog; since a game url is already known, OK reloads it.
        assertNull(send("{\"event\":\"showLoadingMsg\",\"data\":{}}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GdDialogView);
        clickOk(dialog);
        assertReloaded(before);
    }

    @Test
    public void engineErrorsShowTheRetryDialog() throws Exception {
        load();
        // An error other than start, a running state and a LOG call show no dialog; the running
        // state is logged.
        engine().scriptCall("@onError", "{\"error\":\"other\"}");
        engine().scriptCall("@onState", "{\"state\":\"running\"}");
        engine().scriptCall("LOG", "hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logged("MainActivity", "stateEngineRunning"));

        // A start error shows the retry dialog.
        engine().scriptCall("@onError", "{\"error\":\"start\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GdDialogView);
    }

    @Test
    public void setClipboardDataCopiesTheContent() throws Exception {
        load();
        // Status 1 confirms the copy, and the clipboard holds the content as plain text.
        assertEquals(1, send("{\"event\":\"setClipboardData\",\"data\":{\"content\":\"code-42\"}}").getJSONObject("data").getInt("status"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backGoesToTheScript() throws Exception {
        load();
        replies.clear();
        activity.onBackPressed();
        // Back is passed to the script as a modoOnEvent with btnBack and an empty err, and it does
        // not finish the activity.
        assertEquals("N2J {\"event\":\"modoOnEvent\",\"data\":{\"event\":\"btnBack\"},\"err\":\"\"}", replies.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception {
        load();
        controller.pause();
        // Pause and resume reach the engine; destroying the activity detaches its frame.
        assertTrue(engine().paused);
        controller.resume();
        assertFalse(engine().paused);
        FrameLayout root = engine().getRootFrameLayout();
        controller.pause().stop().destroy();
        assertNull(root.getParent());
    }

    @Test
    public void incompleteMessagesAreDropped() throws Exception {
        load();
        // Messages without data, or a share without a link, are dropped with no reply.
        assertNull(send("{\"event\":\"jqInit\"}"));
        assertNull(send("{\"event\":\"jqFbShare\",\"data\":{}}"));
    }
}
