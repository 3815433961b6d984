/*
 * Stand-in for the publisher SDK's signed-in user (see com.gd.sdk.IXBEVEL).
 */
package com.gd.sdk.dto;

public class User {

    private final String sessionId;
    private final String token;

    public User(String sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
