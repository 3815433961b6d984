/*
 * Stores string key-value pairs in the app's shared preferences, which onInit obtains from SPUtil,
 * so onInit must run before any of the four operations. Every caller key is written under the
 * storage_ prefix. That keeps these entries apart from other data in the same preferences and lets
 * clear remove only them. Each operation reports once through its callback: either success, or a
 * Msg_storage failure whose origin code matches a key registered in setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

import java.util.Map;

public class PluginAdapter_storage_default extends PluginAdapter<Plugin_storage> {
    /**
     * Prepended to every caller key; for example, key "token" is stored as "storage_token".
     * Changing it leaves entries already saved unreachable through this adapter.
     */
    private static final String PREFIX_KEY = "storage_";

    private SharedPreferences mSharedPreferences;

    public PluginAdapter_storage_default() {
        name = "default";
        version = "1.0.0";

        apiList.add("setItem");
        apiList.add("getItem");
        apiList.add("removeItem");
        apiList.add("clear");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Keys 1 to 4 are the origin codes that setItem, getItem, removeItem and clear pass, in
        // that order, when they fail.
        mDefaultMsg.put(1, "set_item_error");
        mDefaultMsg.put(2, "get_item_error");
        mDefaultMsg.put(3, "remove_item_error");
        mDefaultMsg.put(4, "clear_item_error");
    }

    @Override
    protected void onInit(Context context) {
        mSharedPreferences = SPUtil.getInstance(context).mSharedPreferences;
    }

    public void setItem(Activity context, Plugin_storage.Opt_setItem opt, Callback<Plugin_storage.Result_setItem> callback) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(PREFIX_KEY + opt.key, opt.value);
            // apply updates the in-memory map at once and writes to disk in the background, so
            // success is reported before the write reaches disk.
            editor.apply();
            callback.success(new Plugin_storage.Result_setItem(1));
        } catch (Exception error) {
            callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(1), error.getMessage()));
        }
    }

    public void getItem(Activity context, Plugin_storage.Opt_getItem opt, Callback<Plugin_storage.Result_getItem> callback) {
        try {
            // An absent key is reported as success carrying the default value, not as a failure.
            String value = mSharedPreferences.getString(PREFIX_KEY + opt.key, "");

            Plugin_storage.Opt_storage bean = new Plugin_storage.Opt_storage();
            bean.key = opt.key;
            bean.value = value;

            callback.success(new Plugin_storage.Result_getItem(bean));
        } catch (Exception error) {
            callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(2), error.getMessage()));
        }
    }

    public void removeItem(Activity context, Plugin_storage.Opt_removeItem opt, Callback<Plugin_storage.Result_removeItem> callback) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(PREFIX_KEY + opt.key);
            editor.apply();
            callback.success(new Plugin_storage.Result_removeItem(1));
        } catch (Exception error) {
            callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(3), error.getMessage()));
        }
    }

    public void clear(Activity context, Plugin_storage.Opt_clear opt, Callback<Plugin_storage.Result_clear> callback) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Removals are queued on the editor, not on this map, so iterating it is unaffected,
            // and they all take effect together at apply.
            Map<String, ?> all = mSharedPreferences.getAll();
            // Only remove entries written by this plugin
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getKey().startsWith(PREFIX_KEY)) {
                    editor.remove(entry.getKey());
                }
            }
            editor.apply();
            callback.success(new Plugin_storage.Result_clear(1));
        } catch (Exception error) {
            callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(4), error.getMessage()));
        }
    }

    public boolean isEnabled() {
        return true;
    }

}
