/*
 * Stand-in for a listener of the publisher SDK's facade (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.listener;

public interface ValvivikFacebookShareListener {

    void onFacebookShare(int result);
}
