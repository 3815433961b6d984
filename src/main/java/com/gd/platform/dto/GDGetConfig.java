/*
 * A plain field holder that Gson fills from the reply by matching JSON keys to field names. data
 * carries the update, language, notice, login and feature values, and the WhatsApp id sits in a
 * nested object.
 */
package com.gd.platform.dto;

/**
 * The config service's reply, as GDAction parses it.
 */
public class GDGetConfig {

    public DataBean data;

    public static class DataBean {
        /**
         * Gson maps a JSON array here. Any key missing from the reply leaves its field null or
         * zero.
         */
        public String[] fuf;
        public WhatsappBean whatsapp;
        public int fst;
        public int packageUpdate;
        public int showPackageUpdateView;
        public String updateContent;
        public String packageUrl;
        public String newestPackageVersion;
        public int isShowFb;
        public String sdkNewestVersion;
        public int sdkUpdate;
        public String sdkUpdateUrl;
        public String sdkFileKey;
        public String filename;
        public long fileSize;
        public int isAppointLanguage;
        public String language;
        public int showNotice;
        public String noticeUrl;
        public String loginType;
        public int refundOn;
        public int childRegOn;
        public int commentOn;
        public int mhbr;
        public int urfs;
    }

    public static class WhatsappBean {
        public String bussinessId;
    }
}
