/*
 * Stand-in for a listener of the publisher SDK's facade (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface ValvivikCheckServerListener {

    void onCheckServer(Server server);
}
