/*
 * Hosts a game engine in a portrait, full-screen activity and connects it to the IXBEVEL SDK and
 * to device features. Startup runs in a fixed order. onCreate sets up the window and engine. Once
 * IXBEVEL.valvivikStart succeeds, a loading image is shown, an HTTP request fetches the game url
 * and status, and the script handlers are registered. When the reply arrives, initialize loads
 * that url into the engine and adds its view hidden behind the loading screen. The script talks to
 * native code through the J2N channel, and many events are answered by sending the same JSON
 * message, with fields added, back through N2J. The url field is shared by all these paths: when
 * it is null, the retry dialog asks the server again, and when it is set, the dialog and the
 * reload events restart the engine with it.
 */
package com.mivadex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gd.gdlib.GDLib;
import com.gd.sdk.IXBEVEL;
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

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Log tag for every message this activity writes; getSimpleName makes it "MainActivity".
     */
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Engine created once in onCreate and reused for every reload: initialize loads a url into it,
     * exitGame stops it, and it is never replaced.
     */
    private EgretNativeAndroid player;
    /**
     * Container that the engine's root view is added to after each successful initialize.
     */
    private RelativeLayout rl_content;
    /**
     * Base address of the url request. The query parameters are added in requestFormalUrlApi. The
     * system property mivadex.api points it at another host.
     */
    private String mUrl = System.getProperty("mivadex.api", "https://api.example") + "/pack/init/packageName/com.mivadex.game";// 请求链接
    /**
     * Loading screen views. The image gets its picture in showView. The bar and text are driven by
     * runProgress events and reset to 0 and "0%" whenever the engine is stopped for a reload.
     */
    private ImageView id_loading_image;
    private TextView id_loading_text;
    /**
     * Wrapper of the loading screen; it is set visible again on every successful initialize.
     */
    private LinearLayout id_loading_lin;
    private ProgressBar id_loading_progress;
    /**
     * Engine's root view; it stays null until the first successful initialize, and hideLoadingView
     * makes it visible.
     */
    private FrameLayout rootLayout = null;
    /**
     * Game address from the server reply. It is written on the OkHttp callback thread and read on
     * the UI thread. Null means there is no usable address, so the retry dialog requests one
     * instead of reloading.
     */
    private String url;
    /**
     * Status string from the same reply; it is passed to the script unchanged in the jqInit
     * answer.
     */
    private String status;
    /**
     * Sent as the "version" query parameter of the url request.
     */
    private static final String formalVersion = "1001006"; //正式版本号
    private static final String petitionVersion = "1001008";//申请版本号


    /**
     * 参数类型
     */
    public static final String appState = "state";
    public static final String appError = "error";
    /**
     * 装载资源错误码
     */
    public static final String errorIndexLoadFailed = "load";//index.html装载失败
    /**
     * Each of the three error codes opens the retry dialog in handleErrorEvent; any other error
     * value is ignored there.
     */
    public static final String errorJSLoadFailed = "start";//外链js资源装载失败
    public static final String errorJSCorrupted = "stopRunning";//外链js资源损坏
    /**
     * engine 状态码
     */
    public static final String stateEngineStarted = "starting";//engine引擎开始
    public static final String stateEngineRunning = "running";//engine引擎运行


    /**
     * Sets up the window and engine, then hands control to IXBEVEL.valvivikStart. Nothing else
     * starts until its onSuccess callback runs, and onExit ends the process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         * 默认隐藏软键盘
         */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the display on while this window is shown, so the screen does not dim during
        // loading or play.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rl_content = findViewById(R.id.content);

        /**
         * loading 界面图片、文字、 progressbar 展示
         */
        id_loading_image = findViewById(R.id.id_loading_image);
        id_loading_text = findViewById(R.id.id_loading_text);
        id_loading_progress = findViewById(R.id.id_loading_progress);
        id_loading_lin = findViewById(R.id.id_loading_lin);

        // The engine is created before the OpenGL check below, so onPause, onResume and onDestroy
        // always find an instance even when startup stops early.
        player = new EgretNativeAndroid(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it. With
        // short-edges mode the window may draw into a cutout along the short screen edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        // Lets the content lay out behind the status and navigation bars, while keeping the layout
        // stable when those bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Without OpenGL ES 2.0 support the method returns after the toast. The SDK start, url
        // request and engine load then never happen, and only the static layout stays on screen.
        if (!player.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // These settings are written once here, well before initialize is first called from the
        // url reply.
        player.config.useCutout = true;

        // 开启沉浸式
        player.config.immersiveMode = true;

        player.config.showFPS = false;
        player.config.fpsLogTime = 30;

        // 优化GLThread
        player.config.disableNativeRender = true;

        // 清除缓存
        player.config.clearCache = false;

        // 设置 url 加载超时时间，0 为不设置超时时间
        player.config.loadingTimeout = 0;

        // onSuccess takes three steps in order. It shows the loading image, queues the url request
        // (whose reply comes later on a background thread), and registers the script handlers.
        IXBEVEL.valvivikStart(this, new ValvivikStartListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess: ");
                showView();  //显示loading界面
                requestFormalUrlApi();
                setExternalInterfaces();
            }

            @Override
            public void onExit() {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
    }


    /**
     * 调用 正式域名 接口
     */
    private void requestFormalUrlApi() {
        // Builds a GET request from mUrl plus fixed query parameters. mode, language, userLanguage
        // and deviceId are sent with empty values. For example, a device locale of en_US sends
        // sysLanguage=en.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder mRequestBuilder = new Request.Builder();
        // addQueryParameter encodes each value into the query, so an empty value still appears in
        // it, as in mode= with nothing after the equals sign.
        HttpUrl.Builder mOriginalHttpUrl = HttpUrl.parse(mUrl).newBuilder();
        mOriginalHttpUrl.addQueryParameter("version", formalVersion);
        mOriginalHttpUrl.addQueryParameter("mode", "");
        mOriginalHttpUrl.addQueryParameter("language", "");
        mOriginalHttpUrl.addQueryParameter("platform", "android");
        mOriginalHttpUrl.addQueryParameter("sysLanguage", Locale.getDefault().getLanguage());
        mOriginalHttpUrl.addQueryParameter("userLanguage", "");
        mOriginalHttpUrl.addQueryParameter("deviceId", "");
        mRequestBuilder.url(mOriginalHttpUrl.build());
        // enqueue runs the call off the main thread and calls back on an OkHttp worker thread.
        // That is why showDialog and initialize both post their work with runOnUiThread.
        Call mCall = mOkHttpClient.newCall(mRequestBuilder.build());
        //异步执行请求
        mCall.enqueue(new Callback() {
            // Network errors and timeouts land here. Every caller starts this request with url
            // still null, so the dialog's OK button issues the request again.
            @Override
            public void onFailure(Call call, IOException e) {
                //弹出过度界面
                showDialog();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close.
                    String mResponse = response.body().string();
                    JSONObject mGameJsonData;
                    try {
                        mGameJsonData = new JSONObject(mResponse);
                        url = mGameJsonData.getString("url");
                        status = mGameJsonData.getString("status");
                        //初始化游戏
                        initialize();
                    } catch (JSONException mE) {
                        mE.printStackTrace();
                        // A reply without both keys asks for the url again, as a failed request does.
                        url = null;
                        showDialog();
                    }
                } else {
                    // A reply outside the 2xx range leaves its body unread, so the response is
                    // closed here before the dialog shows. url is unchanged, so OK requests again.
                    response.close();
                    showDialog();
                }
            }
        });
    }


    /**
     * Shows the retry dialog on the UI thread, because its callers include OkHttp and engine
     * callbacks that run on other threads. The OK button branches on url. With an address, it
     * stops the engine, resets the bar, reloads and registers the handlers again. Without one, it
     * asks the server again.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GdDialogView gdDialogView = new GdDialogView(MainActivity.this);
                gdDialogView.setDialogListener(new GdDialogView.DialogListener() {
                    @Override
                    public void onOk() {
                        if (url != null) {
                            // The engine is stopped before initialize so the new load starts
                            // fresh. The handlers are registered again afterwards, as on every
                            // reload path in this class.
                            player.exitGame();//强制停引擎
                            id_loading_progress.setProgress(0);
                            id_loading_text.setText("0%");
                            initialize();
                            setExternalInterfaces();
                        } else {
                            requestFormalUrlApi();
                        }
                    }
                });
                gdDialogView.show();
                // A touch outside the dialog does not close it.
                gdDialogView.setCanceledOnTouchOutside(false);
            }
        });

    }


    /**
     * loading 界面 设置
     */


    private void showView() {

        // CENTER_CROP scales the image, keeping its aspect ratio, until it covers both dimensions
        // of the view, and crops whatever overflows.
        id_loading_image.setImageResource(R.mipmap.hw_loading);
        id_loading_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }


    //获取版本号
    public String getVersionCode(Context mContext) {
        // Returns the installed versionCode of the context's package as a string, so 12 becomes
        // "12". If the package lookup fails, it returns the empty string.
        String versionCode = "";
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Loads url into the engine on the UI thread, so it can be called from any thread. On success,
     * the engine's root view is added hidden under rl_content and the loading screen is shown. The
     * engine view is only revealed when the script sends closeLoading.
     */
    private void initialize() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // When the engine refuses the url, url is cleared and nothing is added. That makes
                // the dialog's OK button request a fresh url instead of retrying the same one.
                if (!player.initialize(url)) {
                    url = null;
                    showDialog();
                    return;
                }

                // The root view is fetched after each initialize, and rootLayout is pointed at
                // this latest view before it is added to rl_content.
                rootLayout = player.getRootFrameLayout();
                rootLayout.setVisibility(View.INVISIBLE);//引擎运行时，加载engine的界面隐藏
                id_loading_lin.setVisibility(View.VISIBLE);
                // Added as the last child of rl_content, so it is drawn above the earlier children
                // once it is made visible.
                rl_content.addView(rootLayout);
            }
        });

    }

    /**
     * 进度界面隐藏
     */

    private void hideLoadingView() {

        // Only the engine view is shown here; the loading wrapper keeps its VISIBLE state. Called
        // from the J2N handler for closeLoading.
        rootLayout.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onPause() {
        super.onPause();

        // The engine is paused along with the activity; onResume restarts it.
        player.pause();
        // The soft keyboard is set to hidden again, so it stays closed when the window gets focus
        // back.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        player.resume();
    }

    /**
     * super.onBackPressed is never called, so the back key does not close the activity. Instead
     * the script receives an N2J message of the form
     * {"event":"modoOnEvent","data":{"event":"btnBack"},"err":""} and decides what to do.
     */
    @Override
    public void onBackPressed() {
        try {
            JSONObject data = new JSONObject();
            data.put("event", "btnBack");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", "modoOnEvent");
            jsonObject.put("data", data);
            jsonObject.put("err", "");
            String json = jsonObject.toString();
            if (player != null) {
                player.callExternalInterface("N2J", json);
            }

        } catch (Exception mE) {
            // An error while building the message is only printed, and the key press is dropped.
            mE.printStackTrace();
        }
    }

    /**
     * Native Interface 相关
     * 注册 TypeScript 消息回调
     */
    private void setExternalInterfaces() {

        // Registers four channels the script can call: @onError and @onState from the engine, plus
        // LOG and J2N. After each engine restart this runs again, registering new handler objects
        // under the same names.
        player.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                try {
                    JSONObject messageJO = new JSONObject(message);
                    // A message without the error key is logged as unparsable, and the method
                    // returns without logging the raw message.
                    String error = messageJO.getString(appError);
                    handleErrorEvent(error);
                } catch (JSONException mE) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                Log.e(TAG, "Native get onError message: " + message);
            }
        });

        player.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {

                try {
                    JSONObject messageJO = new JSONObject(message);
                    // Unlike @onError, this handler logs the raw message even when parsing fails.
                    String state = messageJO.getString(appState);
                    handleStateEvent(state);
                } catch (JSONException mE) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        // 注册 TypeScript LOG 打印
        player.setExternalInterface("LOG", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Script log lines are written to logcat at debug level under TAG.
                Log.d(TAG, "callback() called with: s = [" + s + "]");
            }
        });
        player.setExternalInterface("J2N", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The message must be a JSON object with a string event and an object data. A
                // missing key, a bad number or any other exception inside the switch is caught at
                // the end and printed, and the event gets no reply. Replies reuse messageJO, so
                // fields the script sent come back unchanged unless they are overwritten.
                try {
                    JSONObject messageJO = new JSONObject(message);
                    String event = messageJO.getString("event");
                    JSONObject data = messageJO.getJSONObject("data");
                    // An event name that matches no case is ignored without a reply.
                    switch (event) {
                        case "jqInit":
                            // Adds the server's url and status to the script's data; the rest of
                            // the reply is the received message.
                            data.put("url", url);
                            data.put("status", status);
                            messageJO.put("data", data);
                            messageJO.put("event", "jqInit");
                            String callInitMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callInitMessage);
                            }
                            break;

                        case "jqLogin":
                            // The reply is sent from the login listener once the SDK reports a
                            // user, and its data carries that user's session id and token.
                            IXBEVEL.valvivikLogin(MainActivity.this, new ValvivikLoginListener() {
                                @Override
                                public void onLogin(User user, Server server) {
                                    String sessionid = user.getSessionId();
                                    String token = user.getToken();
                                    String callJqLoginMessage = null;
                                    try {
                                        data.put("sessionid", sessionid);
                                        data.put("token", token);
                                        messageJO.put("data", data);
                                        messageJO.put("event", "jqLogin");
                                        callJqLoginMessage = messageJO.toString();

                                    } catch (JSONException mE) {
                                        mE.printStackTrace();
                                    }

                                    if (player != null) {
                                        player.callExternalInterface("N2J", callJqLoginMessage);
                                    }
                                }
                            });

                            break;

                        case "closeLoading":
                            hideLoadingView();
                            String closeLoadingMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", closeLoadingMessage);
                            }
                            break;
                        case "jqCheckServer":
                            HashMap<String, String> mServerMap = new HashMap<>();
                            // The script's serverCode is passed to the SDK; if the key is missing,
                            // an exception is thrown before the SDK is called.
                            mServerMap.put("serverCode", data.getString("serverCode"));
                            IXBEVEL.valvivikCheckServer(MainActivity.this, mServerMap, new ValvivikCheckServerListener() {
                                @Override
                                public void onCheckServer(Server server) {
                                    // Records the game-start event before answering, and the
                                    // answer carries status success.
                                    IXBEVEL.valvivikStartGameForEventRecorded(MainActivity.this);//事件记录
                                    String callJqCheckServerMessage = null;
                                    try {
                                        data.put("status", "success");
                                        messageJO.put("data", data);
                                        messageJO.put("event", "jqCheckServer");
                                        callJqCheckServerMessage = messageJO.toString();

                                    } catch (JSONException mE) {
                                        mE.printStackTrace();
                                    }
                                    if (player != null) {
                                        player.callExternalInterface("N2J", callJqCheckServerMessage);
                                    }
                                }
                            });
                            break;

                        case "jqRoleCreate":
                            // Key names are case-sensitive: roleID and Rolename here, plus
                            // rolelevel for role selection. The SDK call runs first, then the
                            // message is sent back.
                            IXBEVEL.valvivikNewRoleName(MainActivity.this, data.getString("roleID"), data.getString("Rolename"));
                            messageJO.put("data", data);
                            messageJO.put("event", "jqRoleCreate");
                            String callRoleCreateMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callRoleCreateMessage);
                            }
                            break;

                        case "jqRoleSelection":

                            IXBEVEL.valvivikSaveRoleName(MainActivity.this, data.getString("roleID"), data.getString("Rolename"), data.getString("rolelevel"));
                            messageJO.put("data", data);
                            messageJO.put("event", "jqRoleSelection");
                            String callRoleSelectionMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callRoleSelectionMessage);
                            }

                            break;
                        case "attendant":
                        case "bosom_friends":
                        case "clearance_plot":
                        case "main_mission":
                        case "first_purchase":
                        case "sign1":
                        case "sign2":
                        case "sign3":
                        case "sign4":
                        case "sign5":
                        case "sign6":
                        case "sign7":
                        case "VIP1":
                        case "VIP2":
                        case "VIP3":
                        case "VIP4":
                        case "VIP5":
                        case "VIP6":
                        case "VIP7":
                        case "VIP8":
                        case "VIP9":
                        case "VIP10":
                        case "VIP11":
                        case "VIP12":
                        case "VIP13":
                        case "friends":
                        case "official_rank":
                        case "attendant_level":
                        case "friend_level":
                        case "partner":
                            // These events are forwarded to IXBEVEL under the same event name, with
                            // data.content sent as "af_key". No reply goes back to the script.
                            Map<String, Object> eventValuesMap = new HashMap<>();
                            // A missing content key throws before the SDK call, so the event is
                            // not recorded.
                            eventValuesMap.put("af_key", data.getString("content"));
                            IXBEVEL.valvivikEvent(MainActivity.this, event, eventValuesMap);
                            break;
                        case "runProgress":
                            // Both numbers arrive as strings and are parsed with Integer.parseInt.
                            // The percentage uses integer division: cur 37 of total 150 gives 3700
                            // / 150 = 24, shown as "24%". A total of 0 throws ArithmeticException,
                            // which the catch below handles, and the bar stays unchanged. The text
                            // reads the value back from the bar, so it shows what the bar kept
                            // within its range.
                            int total = Integer.parseInt(data.getString("total"));
                            int cur = Integer.parseInt(data.getString("cur"));
                            id_loading_progress.setProgress(cur * 100 / total);
                            id_loading_text.setText(id_loading_progress.getProgress() + "%");

                            break;

                        case "jqPay":
                            // Only roleLevel is passed to the SDK, under the key level. In the
                            // result callback, subject_id, proItemId and roleLevel are removed
                            // from data before the message is sent back. The callback's boolean
                            // and int are not added to the reply.
                            HashMap<String, String> mMap = new HashMap<>();
                            mMap.put("level", data.getString("roleLevel"));
                            IXBEVEL.valvivikPay(MainActivity.this, mMap, new ValvivikPayListener() {
                                @Override
                                public void onPayResult(boolean b, int i) {
                                    String callJqPayMessage = null;
                                    try {
                                        data.remove("subject_id");
                                        data.remove("proItemId");
                                        data.remove("roleLevel");
                                        messageJO.put("data", data);
                                        messageJO.put("event", "jqPay");
                                        callJqPayMessage = messageJO.toString();

                                    } catch (JSONException mE) {
                                        mE.printStackTrace();
                                    }
                                    if (player != null) {
                                        player.callExternalInterface("N2J", callJqPayMessage);
                                    }
                                }
                            });
                            break;

                        case "jqUserCenter":
                            // When the member center reports a logout, the engine is stopped and
                            // reloaded with the current url and the handlers are registered again.
                            // Only then is the original message sent back through the restarted
                            // engine.
                            IXBEVEL.valvivikMemberCenter(MainActivity.this, new ValvivikMemberListener() {
                                @Override
                                public void onLogout() {

                                    if (player != null) {

                                        player.exitGame();//引擎stop 停止
                                        id_loading_progress.setProgress(0);
                                        id_loading_text.setText("0%");
                                    }
                                    initialize();
                                    setExternalInterfaces();
                                    String callUserCenterMessage = messageJO.toString();
                                    if (player != null) {
                                        player.callExternalInterface("N2J", callUserCenterMessage);
                                    }
                                }
                            });
                            break;
                        case "jqQueryBound":
                            // The binding flag is read from the SDK's stored config. Null or empty
                            // gives status 0, so "" gives 0; any other value gives 1.
                            String isBinding = GDLib.getInstance().getConfigSP(MainActivity.this).getIsBinding();
                            if (isBinding == null || isBinding.equals(""))   //未绑定为0,  已绑定为1
                            {
                                data.put("status", 0);
                            } else {
                                data.put("status", 1);
                            }
                            messageJO.put("data", data);
                            messageJO.put("event", "jqQueryBound");
                            String callQueryBoundMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callQueryBoundMessage);
                            }
                            break;

                        case "jqBind":
                            // Opens the same member center as jqUserCenter but with the bind
                            // listener. A logout reloads just as jqUserCenter does, while closing
                            // the screen answers jqBind with status 1 whatever happened inside it.
                            IXBEVEL.valvivikMemberCenter(MainActivity.this, new ValvivikMemberBindListener() {
                                @Override
                                public void onLogout() {
                                    if (player != null) {

                                        player.exitGame();//引擎stop 停止
                                        id_loading_progress.setProgress(0);
                                        id_loading_text.setText("0%");
                                    }
                                    initialize();
                                    setExternalInterfaces();
                                    String callUserCenterMessage = messageJO.toString();
                                    if (player != null) {
                                        player.callExternalInterface("N2J", callUserCenterMessage);
                                    }
                                }

                                @Override
                                public void onClose() {
                                    String jqBindMessage = null;
                                    try {
                                        data.put("status", 1);
                                        messageJO.put("data", data);
                                        messageJO.put("event", "jqBind");
                                        jqBindMessage = messageJO.toString();

                                    } catch (JSONException mE) {
                                        mE.printStackTrace();
                                    }
                                    if (player != null) {
                                        player.callExternalInterface("N2J", jqBindMessage);
                                    }
                                }
                            });

                            break;
                        case "doJsReady":
                            // Builds the device description for the script. The OS name, version,
                            // model and brand go into a bean, which fastjson's toJSON turns into
                            // its own JSONObject before it is placed in data.
                            GdEquipmentInfo mEquipmentInfo = new GdEquipmentInfo();

                            mEquipmentInfo.setOs("android");
                            mEquipmentInfo.setOsVersion(Build.VERSION.RELEASE);    //Android系统版本号
                            mEquipmentInfo.setEquipmentModel(Build.MODEL); // 设备型号
                            mEquipmentInfo.setEquipmentBrand(Build.BRAND); //设备品牌

                            Date dt = new Date(System.currentTimeMillis());

                            JSONArray mFunctionParametersArray = new JSONArray();
                            mFunctionParametersArray.put("bindAccount");

                            com.alibaba.fastjson.JSONObject equipmentInfoObj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.toJSON(mEquipmentInfo);

                            // Joins language and country with a hyphen, so an en_US locale gives
                            // "en-US", while the url request sent only "en".
                            String sysLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                            String packageName = getPackageName();
                            // An empty string here means the package lookup failed.
                            String versionCode = getVersionCode(MainActivity.this);

                            data.put("packageName", packageName);
                            data.put("appVersion", versionCode);
                            data.put("sysLanguage", sysLanguage);
                            // userLanguage and channelLanguage are fixed values and are not read
                            // from the device.
                            data.put("userLanguage", "zh-CN");
                            data.put("channelLanguage", "zh-CN");
                            // 提供的功能方法参数功能 bindAccount   绑定
                            data.put("functionParameters", mFunctionParametersArray);
                            data.put("equipmentInfo", equipmentInfoObj);
                            // The time at which this event is handled, stored as a Date object.
                            data.put("releaseDate", dt);
                            messageJO.put("data", data);
                            messageJO.put("event", "doJsReady");
                            String callJsReadyMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callJsReadyMessage);
                                Log.d(TAG, "callJsReadyMessage==================== = [" + callJsReadyMessage + "]");
                            }
                            break;

                        case "exitGame":
                        case "jqExitApp":
                            // Both exit events log out of the SDK, stop the engine and then finish
                            // the activity; no reply is sent.
                            IXBEVEL.valvivikLogout(MainActivity.this);
                            if (player != null) {
                                player.exitGame();//引擎stop 停止
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }
                            finish();
                            break;
                        case "jqConversation":
                            // Opens the SDK's customer service view, then sends the message back
                            // unchanged.
                            IXBEVEL.valvivikCs(MainActivity.this).show();
                            String cusServiceMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", cusServiceMessage);
                            }
                            break;

                        case "jqFbShare":
                            GDShareFacebookContent mGdShareFacebookContent = new GDShareFacebookContent();
                            mGdShareFacebookContent.setLinkUrl(data.getString("link"));
                            IXBEVEL.valvivikFacebookShare(MainActivity.this, mGdShareFacebookContent, new ValvivikFacebookShareListener() {
                                @Override
                                public void onFacebookShare(int result) {
                                    String callFbShareMessage = null;
                                    // Result 1 reports success and any other value reports fail;
                                    // both branches set the same event name.
                                    if (result == 1) {
                                        try {
                                            data.put("status", "success");
                                            messageJO.put("data", data);
                                            messageJO.put("event", "jqFbShare");
                                            callFbShareMessage = messageJO.toString();

                                        } catch (JSONException mE) {
                                            mE.printStackTrace();
                                        }

                                    } else {
                                        try {
                                            data.put("status", "fail");
                                            messageJO.put("data", data);
                                            messageJO.put("event", "jqFbShare");
                                            callFbShareMessage = messageJO.toString();

                                        } catch (JSONException mE) {
                                            mE.printStackTrace();
                                        }

                                    }

                                    if (player != null) {
                                        player.callExternalInterface("N2J", callFbShareMessage);
                                        Log.d(TAG, "onFacebookShare() called with: callFbShareMessage = [" + callFbShareMessage + "]");
                                    }
                                }
                            });

                            break;

                        case "jqLineShare":
                            // The link is opened by whichever app handles a browsable VIEW intent
                            // for it, since clearing component and selector leaves the choice to
                            // the system's intent resolution. The reply says success as soon as
                            // startActivity returns. If no app can handle the link,
                            // ActivityNotFoundException skips the reply.
                            Uri mUri = Uri.parse(data.getString("link"));
                            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                            mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            mIntent.setComponent(null);
                            mIntent.setSelector(null);
                            startActivity(mIntent);
                            data.put("status", "success");
                            messageJO.put("data", data);
                            messageJO.put("event", "jqLineShare");
                            String callLineShareMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", callLineShareMessage);
                            }
                            break;

                        // This event is accepted but neither handled nor answered.
                        case "jqInvite":
                            break;

                        case "jqSAccount":

                            // Switching account logs out of the SDK and stops the engine. The
                            // engine is reloaded only when a url is known, but the handlers are
                            // registered either way. No reply is sent.
                            IXBEVEL.valvivikLogout(MainActivity.this);
                            if (player != null) {

                                player.exitGame();//引擎stop 停止
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }

                            if (url != null) {
                                initialize();
                            }
                            setExternalInterfaces();

                            break;

                        case "showLoadingMsg":
                        // Both events open the retry dialog, whose OK button reloads with the
                        // known url or requests a new one.
                        case "loginFail":
                            showDialog();
                            break;
                        case "reloadGame":
                            // The same restart as jqSAccount, without the SDK logout.
                            if (player != null) {

                                player.exitGame();//引擎stop 停止
                                id_loading_progress.setProgress(0);
                                id_loading_text.setText("0%");
                            }
                            if (url != null) {
                                initialize();
                            }
                            setExternalInterfaces();
                            break;
                        case "setClipboardData":
                            // Copies data.content to the clipboard under the plain-text label
                            // "Label" and answers with status 1.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", data.getString("content"));
                            clipboard.setPrimaryClip(clip);
                            data.put("status", 1);
                            messageJO.put("data", data);
                            messageJO.put("event", "setClipboardData");
                            String setClipboardDataMessage = messageJO.toString();
                            if (player != null) {
                                player.callExternalInterface("N2J", setClipboardDataMessage);
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * app 错误事件
     * 加载 index 失败等
     */
    private void handleErrorEvent(String error) {
        // Each of the three load errors opens the retry dialog and then logs; any other code
        // matches no case and is ignored.
        switch (error) {
            //装载资源错误码
            case errorIndexLoadFailed:
                showDialog();
                Log.e(TAG, "errorIndexLoadFailed");
                break;
            case errorJSLoadFailed:
                showDialog();
                Log.e(TAG, "errorJSLoadFailed");
                break;
            case errorJSCorrupted:
                showDialog();
                Log.e(TAG, "errorJSCorrupted");
                break;
        }
    }

    /**
     * app 状态事件
     * 引擎开始
     */
    private void handleStateEvent(String state) {
        // Engine states are only logged; they do not change the loading screen.
        switch (state) {
            //engine 状态码
            case stateEngineStarted:
                Log.e(TAG, "stateEngineStarted");
                break;
            case stateEngineRunning:
                Log.e(TAG, "stateEngineRunning");
                break;
        }
    }

    /**
     * Stops the engine when the activity is destroyed and resets the progress views. Any exception
     * from this is printed, so destruction still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (player != null) {
                player.exitGame();//引擎stop 停止
                id_loading_progress.setProgress(0);
                id_loading_text.setText("0%");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
