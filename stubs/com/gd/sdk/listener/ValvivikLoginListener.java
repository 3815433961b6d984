/*
 * Stand-in for a listener of the publisher SDK's facade (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

public interface ValvivikLoginListener {

    void onLogin(User user, Server server);
}
