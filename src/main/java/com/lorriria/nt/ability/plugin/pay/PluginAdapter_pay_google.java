/*
 * Exposes Google Play Billing purchase, consume, purchase query and teardown as plugin calls,
 * delegating each to a GooglePayManager created in onInit. The manager's initialization result and
 * service disconnects are forwarded as "google_initialize" and
 * "google_billing_service_disconnected" events. Each call forwards its outcome to the caller's
 * callback. BillingResult response codes are turned into sub-message codes through the table built
 * in setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.google.GoogleBilling;
import com.lorriria.nt.ability.plugin.adpter.google.GooglePayManager;
import com.lorriria.nt.ability.plugin.adpter.google.PurchaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PluginAdapter_pay_google extends PluginAdapter<Plugin_pay> {
    /**
     * Null until onInit runs. While it is null, pay, consume and queryPurchases return without
     * invoking their callback.
     */
    private GooglePayManager mGooglePay;

    public PluginAdapter_pay_google() {
        classPath2CheckEnabled = "com.android.billingclient.api.BillingClient";

        name = "google";
        version = "1.0.1";
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("destroy");// 销毁
    }

    @Override
    protected void onInit(Context context) {
        // The initialization outcome is not returned from onInit. Listeners receive it as the
        // google_initialize event carrying the raw BillingResult.
        mGooglePay = new GooglePayManager(context, new GooglePayManager.InitializeCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                //初始化结果回调
                emit("google_initialize",billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                //断开连接
                emit("google_billing_service_disconnected");
            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // Names the library's BillingResponseCode values. 10000 and 10001 are the adapter's own
        // codes for a billing client that is not ready and for Google Play not being installed;
        // neither is raised in this class.
        mDefaultMsg.put(BillingResponseCode.SERVICE_TIMEOUT, "service_timeout");
        mDefaultMsg.put(BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature_not_supported");
        mDefaultMsg.put(BillingResponseCode.SERVICE_DISCONNECTED, "service_disconnected");
        mDefaultMsg.put(BillingResponseCode.OK, "ok");
        mDefaultMsg.put(BillingResponseCode.USER_CANCELED, "user_canceled");
        mDefaultMsg.put(BillingResponseCode.SERVICE_UNAVAILABLE, "service_unavailable");
        mDefaultMsg.put(BillingResponseCode.BILLING_UNAVAILABLE, "billing_unavailable");
        mDefaultMsg.put(BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
        mDefaultMsg.put(BillingResponseCode.DEVELOPER_ERROR, "developer_error");
        mDefaultMsg.put(BillingResponseCode.ERROR, "error");
        mDefaultMsg.put(BillingResponseCode.ITEM_ALREADY_OWNED, "item_already_owned");
        mDefaultMsg.put(BillingResponseCode.ITEM_NOT_OWNED, "item_not_owned");
        mDefaultMsg.put( 10000, "google_is_not_ready");
        mDefaultMsg.put(10001, "google_is_not_install");

    }


    public void pay(Activity activity, Plugin_pay.Opt_pay options, Callback<Plugin_pay.Result_pay> callback) {
        if (null == mGooglePay) return;
        //1.调用支付
        mGooglePay.pay(activity, options.productId, options.orderNo, options.timestamp, new GooglePayManager.PayCallback() {
            @Override
            public void onResult(PurchaseBean purchaseBean) {
                callback.success(new Plugin_pay.Result_pay(purchaseBean));
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                // Failure detail travels twice: the raw response code and debug message go in the
                // data map, and the mapped sub-message code goes on Msg_pay. An empty debug
                // message is replaced with a fixed failure text.
                Map<String, Object> data = new HashMap<>();
                data.put("_error_code", billingResult.getResponseCode());
                String message = billingResult.getDebugMessage();
                if (TextUtils.isEmpty(message)) {
                    message = "购买失败";
                }
                data.put("_error_message", message);
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode()), data));
            }
        });
    }

    public void consume(Activity activity, Plugin_pay.Opt_consume options, Callback<Plugin_pay.Result_consume> callback) {
        if (null == mGooglePay) return;
        //1.调用消耗
        mGooglePay.consume(new PurchaseBean(options.purchaseToken), new GooglePayManager.ConsumeCallback() {
            @Override
            public void onResult(BillingResult billingResult, String purchaseToken) {
                //消耗结果
                if (GoogleBilling.isBillResultSuccess(billingResult)) {
                    // 消耗成功
                    callback.success(new Plugin_pay.Result_consume(1));
                } else {
                    callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode())));
                }
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(billingResult.getResponseCode())));
            }
        });
    }

    public void queryPurchases(Activity activity,Plugin_pay.Opt_queryPurchases options, Callback<Plugin_pay.Result_queryPurchases> callback) {
        if (null == mGooglePay) return;

        // A null list is reported as a success with an empty list, so this call never fails
        // through its callback.
        mGooglePay.queryAllPurchases(purchaseList -> {
            if (null != purchaseList) {
                callback.success(new Plugin_pay.Result_queryPurchases(purchaseList));
            } else {
                callback.success(new Plugin_pay.Result_queryPurchases(new ArrayList<>()));
            }
        });


    }

    // 销毁
    public void destroy(Activity activity,Plugin_pay.Opt_destroy opt, Callback<Plugin_pay.Result_destroy> callback){
        // Always reports success, even when onInit never ran. mGooglePay keeps its reference after
        // destroy.
        if (null != mGooglePay) {
            mGooglePay.destroy();
        }
        callback.success(new Plugin_pay.Result_destroy(1));
    }
}
