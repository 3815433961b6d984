/*
 * Asks the config service whether the app or SDK needs an update and stores the returned settings.
 * checkVersion gathers app, device and locale details, signs them with an MD5 digest and posts
 * them as task 1 with no loading indicator. The reply comes back through jsonRequestHandle. On
 * state 1000 it copies the parsed GDGetConfig data into a GDVersionInfo and saves many switches
 * (Facebook, WhatsApp, language, notice, login type, refund, child registration, comments, auto
 * login, cancellation) to preferences. Every outcome is passed on through the map from getMap(),
 * which always receives "code".
 */
package com.gd.sdk.action;

import android.content.Context;
import android.text.TextUtils;

import com.gd.gdcore.core.GDPostBean;
import com.gd.gdcore.utils.ResLoader;
import com.gd.gdlib.GDLib;
import com.gd.gdlib.util.GDDebug;
import com.gd.platform.action.GDAction;
import com.gd.platform.app.GDAppInfo;
import com.gd.platform.dto.GDGetConfig;
import com.gd.platform.util.GDConfig;
import com.gd.platform.util.GDTimeUtil;
import com.gd.platform.util.MD5;
import com.gd.sdk.dto.GDVersionInfo;
import com.gd.sdk.sp.GDAccountCancellationSharePreferences;
import com.gd.sdk.sp.GDAutoLoginSharePreferences;
import com.gd.sdk.sp.GDCommentOnSharePreferences;
import com.gd.sdk.sp.GDFacebookFstSharedPreferences;
import com.gd.sdk.sp.GDFacebookPermissionSharedPreferences;
import com.gd.sdk.sp.GDWhatsAppMerchantIDSharedPreferences;
import com.gd.sdk.util.GDUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检测版本
 */

public class GDCheckVersionAction extends GDAction {

    public GDCheckVersionAction(Context context) {
        super(context,1);
        setContext(context);
    }

    /**
     * 检测版本
     */
    public void checkVersion() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        String gamecode = ResLoader.getString(context, "gd_gamecode");
        String version = GDAppInfo.getInstance().getVersionCode(context);
        String platform = ResLoader.getString(context, "gd_platform");
        String language = GDUtil.getLanguage(context);
        String sysVersion = GDAppInfo.getInstance().getSysVersionCode();
        String machineid =  GDAppInfo.getInstance().getMachineID(context);
        String sysModel = GDAppInfo.getInstance().getSysModel();
        // Tablets get a suffix on the model string, so a model "X" is sent as "X_pad".
        if (GDAppInfo.isPad(context)) sysModel += "_pad";

        String sdkVersion = "999";
        String timestamp = GDTimeUtil.getTimestamp();
        // The digest covers only version, sdkVersion, gamecode, platform, the fixed "android", the
        // timestamp and a fixed trailing string, in that order. The receiving side must join them
        // in the same order to match. Language, device and network fields are sent unsigned.
        String signature = MD5.getMD5(version + sdkVersion + gamecode + platform + "android" + timestamp + "YOUR_SIGN_SECRET");

        param.put("gamecode", gamecode);
        param.put("sdkVersion", sdkVersion);
        param.put("version", version);
        param.put("platform", platform);
        param.put("comefrom", "android");
        param.put("language", language);
        param.put("timestamp", timestamp);
        param.put("sysVersion", sysVersion);
        param.put("sysModel", sysModel);
        param.put("signature", signature);
        // Concatenating "" turns the network type into a String so that every map value is text.
        param.put("networkType", GDUtil.getNetworkType(context) + "");
        param.put("machineid", machineid);

        // Task id 1 routes the reply to case 1 in jsonRequestHandle. GDGetConfig.class is the type
        // the reply is parsed into, and the cast in the handler relies on it.
        GDPostBean bean = new GDPostBean(GDConfig.GD_CONFIG_INFO, 1, param, GDGetConfig.class);

        bean.setShowLoading(false);
        jsonRequest(bean);
    }


    @Override
    public void jsonRequestHandle(JSONObject obj, int taskid, int state, GDPostBean bean) {
        // "code" is filled before the task switch, so even an unmatched task id leaves the raw
        // state in the map.
        Map<String, Object> map = getMap();
        map.put("code", state);
        switch (taskid) {
            case 1:
                switch (state) {
                    // Only state 1000 reads the parsed data. Every other state takes the default
                    // branch and carries just an error message.
                    case 1000:
                        GDGetConfig getConfig = (GDGetConfig) bean.getObj();
                        GDGetConfig.DataBean getData = getConfig.data;
                        GDVersionInfo info = new GDVersionInfo();

                        String faceBookPermission = "";
                        // The permission list is joined with commas, e.g. ["a","b"] becomes "a,b".
                        // A null or empty list leaves "", and that is still saved below, which
                        // overwrites any earlier value.
                        if (getData.fuf != null && getData.fuf.length > 0) {
                            faceBookPermission = TextUtils.join(",", getData.fuf);
                        }

                        // The WhatsApp id is written only when present, so a previously stored id
                        // survives a reply without one.
                        if (getData.whatsapp != null && getData.whatsapp.bussinessId != null && !getData.whatsapp.bussinessId.isEmpty()) {
                            new GDWhatsAppMerchantIDSharedPreferences(context).setWhatsappMerchantId(getData.whatsapp.bussinessId);
                        }

                        new GDFacebookPermissionSharedPreferences(context).setFacebookPermission(faceBookPermission);
                        new GDFacebookFstSharedPreferences(context).setFacebookFst(getData.fst);

                        info.setPackageUpdate(getData.packageUpdate);
                        info.setShowPackageUpdateView(getData.showPackageUpdateView);

                        String updateContent = "";
                        // Server text wins. Without it, the text depends on whether packageUpdate
                        // and showPackageUpdateView are both 1: if so gd_prompt_content is used,
                        // otherwise gd_version_update_default.
                        if (getData.updateContent != null && !getData.updateContent.isEmpty()) {
                            updateContent = getData.updateContent;
                        } else {
                            if (1 == getData.packageUpdate && 1 == getData.showPackageUpdateView) {
                                updateContent = ResLoader.getString(context, "gd_prompt_content");
                            } else {
                                updateContent = ResLoader.getString(context, "gd_version_update_default");
                            }
                        }
                        info.setUpdateContent(updateContent);

                        // An empty or null packageUrl leaves the field on info unset rather than
                        // empty.
                        if (getData.packageUrl != null && !getData.packageUrl.isEmpty()) {
                            info.setPackageUrl(getData.packageUrl);
                        }

                        // newestPackageVersion arrives as a string and is parsed as a decimal int,
                        // e.g. "12" becomes 12. Like sdkNewestVersion, it is parsed only when
                        // non-empty.
                        if (getData.newestPackageVersion != null && !getData.newestPackageVersion.isEmpty()) {
                            info.setNewestPackageVersion(Integer.parseInt(getData.newestPackageVersion));
                        }
                        info.setIsShowFb(getData.isShowFb);

                        // isShowFb is both returned in info and saved for later reads through the
                        // config preferences.
                        GDLib.getInstance().getConfigSP(context).setIsShowFb(getData.isShowFb);

                        // sdkNewestVersion is parsed only when non-empty, so it may stay at
                        // GDVersionInfo's default.
                        if (getData.sdkNewestVersion != null && !getData.sdkNewestVersion.isEmpty()) {
                            info.setSdkNewestVersion(Integer.parseInt(getData.sdkNewestVersion));
                        }

                        //android是否需要更新sdk
                        info.setSdkUpdate(getData.sdkUpdate);
                        // Download details are copied only when sdkUpdate is 1 and a non-empty URL
                        // is given. Otherwise info reports an update with no file data.
                        if (getData.sdkUpdate == 1) {
                            if (getData.sdkUpdateUrl != null && !getData.sdkUpdateUrl.isEmpty()) {
                                info.setSdkUpdateUrl(getData.sdkUpdateUrl);
                                info.setSdkFileKey(getData.sdkFileKey);
                                info.setFilename(getData.filename);
                                info.setFileSize(getData.fileSize);
                            }
                        }

                        int isAppointLanguage = getData.isAppointLanguage;
                        info.setIsAppointLanguage(isAppointLanguage);
                        // A server-chosen language is saved only when isAppointLanguage is 1. Any
                        // other value removes the stored one, so an earlier forced language does
                        // not linger.
                        if (isAppointLanguage == 1) {
                            info.setLanguage(getData.language);
                            GDLib.getInstance().getConfigSP(context).setLanguage(getData.language);
                        } else {
                            GDLib.getInstance().getConfigSP(context).removeLanguage();
                        }

                        info.setShowNotice(getData.showNotice);
                        // showNotice is always set, but the notice URL is saved only when
                        // non-empty, which keeps the last stored URL otherwise.
                        if (getData.noticeUrl != null && !getData.noticeUrl.isEmpty()) {
                            info.setNoticeUrl(getData.noticeUrl);
                            GDLib.getInstance().getConfigSP(context).setNoticeUrl(getData.noticeUrl);
                        }


                        if (getData.loginType != null && !getData.loginType.isEmpty()) {
                            String channel = getData.loginType;
                            // When both "phone" and "account" are listed, the "phone," entry is
                            // stripped, e.g. "phone,account,google" becomes "account,google".
                            if (channel.contains("phone") && channel.contains("account")) {
                                channel = channel.replace("phone,", "");
                            }

                            GDLib.getInstance().getConfigSP(context).setLoginType(channel);
                            GDDebug.debug(context, String.format("登入渠道：%s", channel));
                        }
                        GDLib.getInstance().getConfigSP(context).setRefundOn(getData.refundOn);
                        GDLib.getInstance().getConfigSP(context).setChildRegOn(getData.childRegOn);

                        GDCommentOnSharePreferences sharedPreferences = new GDCommentOnSharePreferences(context);
                        // commentOn is stored as a boolean that is true only for 1.
                        sharedPreferences.save(getData.commentOn == 1);

                        // The flag is inverted: mhbr 0 saves auto login as true, and any other
                        // value saves false.
                        GDAutoLoginSharePreferences.saveAutoLogin(context, getData.mhbr == 0);


                        GDAccountCancellationSharePreferences.saveIsCancel(context, getData.urfs == 1); // 1显示注销，0隐藏注销

                        // versionInfo is present in the map only on state 1000, so readers must
                        // check "code" before using it.
                        map.put("versionInfo", info);
                        break;
                    default:
                        map.put("message", ResLoader.getString(context, "gd_update_error_content"));
                        break;
                }
                break;
        }

    }

}
