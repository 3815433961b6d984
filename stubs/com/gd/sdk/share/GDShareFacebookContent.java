/*
 * Stand-in for the publisher SDK's Facebook share content (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.share;

public class GDShareFacebookContent {

    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
