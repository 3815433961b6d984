/*
 * Stand-in for the publisher SDK's game server entry (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.dto;

public class Server {

    private final String serverCode;

    public Server(String serverCode) {
        this.serverCode = serverCode;
    }
}
