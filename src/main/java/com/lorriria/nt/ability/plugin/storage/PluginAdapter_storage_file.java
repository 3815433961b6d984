/*
 * Stores key-value items through SaveFileUtil and runs each operation on a shared cached thread
 * pool, so the caller returns at once. Results and failures arrive on a pool thread, never the
 * caller's thread, and a null callback makes an operation fire-and-forget. The pool runs tasks in
 * parallel, so calls made back to back, such as setItem then getItem on the same key, have no
 * guaranteed order. Failures carry the origin codes 1 to 4 registered in setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SaveFileUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_storage_file extends PluginAdapter<Plugin_storage> {

    /**
     * Static, so every instance shares one pool: idle threads are reused, and new ones are created
     * on demand with no upper bound.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public PluginAdapter_storage_file() {
        name = "file";
        version = "1.0.0";

        apiList.add("setItem");
        apiList.add("getItem");
        apiList.add("removeItem");
        apiList.add("clear");
    }

    /**
     * Nothing to prepare here, since each call passes its own Activity to SaveFileUtil.
     */
    @Override
    protected void onInit(Context context) {
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(1, "set_item_error");
        mDefaultMsg.put(2, "get_item_error");
        mDefaultMsg.put(3, "remove_item_error");
        mDefaultMsg.put(4, "clear_item_error");
    }

    public void setItem(Activity context, Plugin_storage.Opt_setItem opt, Callback<Plugin_storage.Result_setItem> callback) {
        // opt and context are captured by the lambda and read later on the pool thread, not at the
        // time of the call.
        cachedThreadPool.execute(() -> {
            try {
                SaveFileUtil.saveItemData(context, opt.key, opt.value);
                if (callback != null) callback.success(new Plugin_storage.Result_setItem(1));
            } catch (Exception error) {
                if (callback != null) callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(1), error.getMessage()));
            }
        });

    }

    public void getItem(Activity context, Plugin_storage.Opt_getItem opt, Callback<Plugin_storage.Result_getItem> callback) {
        cachedThreadPool.execute(() -> {
            try {
                // Fallback when nothing is stored for the key: the caller still gets success, with
                // the key echoed and an empty value.
                FileBean bean = new FileBean(opt.key, "");
                ArrayList<FileBean> arrayList = SaveFileUtil.getItemData(context, opt.key);
                // Only the first returned entry is used, and any further entries for the key are
                // ignored.
                if (arrayList.size() > 0) {
                    bean = arrayList.get(0);
                }

                if (callback != null) callback.success(new Plugin_storage.Result_getItem(bean));
            } catch (Exception error) {
                if (callback != null) callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(2), error.getMessage()));
            }
        });
    }

    public void removeItem(Activity context, Plugin_storage.Opt_removeItem opt, Callback<Plugin_storage.Result_removeItem> callback) {
        cachedThreadPool.execute(() -> {
            try {
                SaveFileUtil.removeItemData(context, opt.key);
                if (callback != null) callback.success(new Plugin_storage.Result_removeItem(1));
            } catch (Exception error) {
                if (callback != null) callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(3), error.getMessage()));
            }
        });
    }

    public void clear(Activity context, Plugin_storage.Opt_clear opt, Callback<Plugin_storage.Result_clear> callback) {
        cachedThreadPool.execute(() -> {
            try {
                SaveFileUtil.clearItemData(context);
                if (callback != null) callback.success(new Plugin_storage.Result_clear(1));
            } catch (Exception error) {
                if (callback != null) callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(4), error.getMessage()));
            }
        });
    }


    public boolean isEnabled() {
        return true;
    }
}
