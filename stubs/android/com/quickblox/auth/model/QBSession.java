/*
 * Stand-in for the QuickBlox Android SDK 2.x model com.quickblox.auth.model.QBSession:
 * a session token of the stand-in chat service and the id of its user.
 */
package com.quickblox.auth.model;

import java.io.Serializable;

public class QBSession implements Serializable {
    private final String token;
    private final Integer userId;

    public QBSession(String token, Integer userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public Integer getUserId() {
        return userId;
    }
}
