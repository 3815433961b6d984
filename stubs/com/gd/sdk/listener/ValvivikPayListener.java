/*
 * Stand-in for a listener of the publisher SDK's facade (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.listener;

public interface ValvivikPayListener {

    void onPayResult(boolean success, int code);
}
