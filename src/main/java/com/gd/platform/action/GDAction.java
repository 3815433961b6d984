package com.gd.platform.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gd.gdcore.core.GDPostBean;
import com.gd.gdcore.core.GData;
import com.gd.platform.view.GDBaseActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A request of the SDK. jsonRequest posts the bean's parameters as a form to its url off the main
 * thread and parses the JSON reply into the bean's class. On the main thread it then calls
 * jsonRequestHandle with the reply's "code" as the state, and hands the map to the screen that
 * made the action: requestSuccess when a reply came, else requestFail, after jsonRequestHandle
 * ran with the state STATE_NO_REPLY.
 */
public abstract class GDAction {

    public static final int STATE_NO_REPLY = -1;

    private static final OkHttpClient client = new OkHttpClient();

    protected Context context;
    private final GData map = new GData();

    /**
     * id: the action's number; its requests carry their own task id.
     */
    public GDAction(Context context, int id) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public GData getMap() {
        return map;
    }

    public void jsonRequest(final GDPostBean bean) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : bean.getParams().entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(bean.getUrl()).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handle(null, bean);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = null;
                try {
                    String body = response.body().string();
                    obj = new JSONObject(body);
                    bean.setObj(new Gson().fromJson(body, bean.getCls()));
                } catch (Exception e) {
                    e.printStackTrace();
                    obj = null;
                }
                handle(obj, bean);
            }
        });
    }

    private void handle(final JSONObject obj, final GDPostBean bean) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jsonRequestHandle(obj, bean.getTaskId(), obj == null ? STATE_NO_REPLY : obj.optInt("code"), bean);
                if (context instanceof GDBaseActivity) {
                    if (obj == null) {
                        ((GDBaseActivity) context).requestFail(map);
                    } else {
                        ((GDBaseActivity) context).requestSuccess(map);
                    }
                }
            }
        });
    }

    public abstract void jsonRequestHandle(JSONObject obj, int taskid, int state, GDPostBean bean);
}
