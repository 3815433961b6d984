/*
 * Holds what the version check takes from the config reply. GdCheckVersionActivity reads
 * packageUpdate and showPackageUpdateView to choose between the update prompt and starting the
 * game. It then uses updateContent as the prompt text and packageUrl for the button. Every other
 * field has a setter but no getter.
 */
package com.gd.sdk.dto;

/**
 * What the version check learnt from the config reply.
 */
public class GDVersionInfo {

    /**
     * Only the value 1 counts. The prompt shows when both this field and showPackageUpdateView
     * equal 1, and any other pair starts the game.
     */
    private int packageUpdate;
    private int showPackageUpdateView;
    /**
     * Shown as the prompt's message. The startup tests expect the server's text when the reply has
     * one, and the gd_prompt_content string otherwise.
     */
    private String updateContent;
    /**
     * Opened in an ACTION_VIEW intent when the user presses the update button.
     */
    private String packageUrl;
    /**
     * Kept as an int, while GDGetConfig carries newestPackageVersion as text, so the text has to
     * become a number before it is set here.
     */
    private int newestPackageVersion;
    private int isShowFb;
    /**
     * Also an int here, although GDGetConfig holds sdkNewestVersion as a String.
     */
    private int sdkNewestVersion;
    private int sdkUpdate;
    private String sdkUpdateUrl;
    private String sdkFileKey;
    private String filename;
    /**
     * A long, the same type as fileSize in GDGetConfig.
     */
    private long fileSize;
    private int isAppointLanguage;
    private String language;
    private int showNotice;
    private String noticeUrl;

    public int getPackageUpdate() {
        return packageUpdate;
    }

    public void setPackageUpdate(int packageUpdate) {
        this.packageUpdate = packageUpdate;
    }

    public int getShowPackageUpdateView() {
        return showPackageUpdateView;
    }

    public void setShowPackageUpdateView(int showPackageUpdateView) {
        this.showPackageUpdateView = showPackageUpdateView;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setNewestPackageVersion(int newestPackageVersion) {
        this.newestPackageVersion = newestPackageVersion;
    }

    public void setIsShowFb(int isShowFb) {
        this.isShowFb = isShowFb;
    }

    public void setSdkNewestVersion(int sdkNewestVersion) {
        this.sdkNewestVersion = sdkNewestVersion;
    }

    public void setSdkUpdate(int sdkUpdate) {
        this.sdkUpdate = sdkUpdate;
    }

    public void setSdkUpdateUrl(String sdkUpdateUrl) {
        this.sdkUpdateUrl = sdkUpdateUrl;
    }

    public void setSdkFileKey(String sdkFileKey) {
        this.sdkFileKey = sdkFileKey;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setIsAppointLanguage(int isAppointLanguage) {
        this.isAppointLanguage = isAppointLanguage;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
