/*
 * Stand-in for the QuickBlox Android SDK 2.x model com.quickblox.chat.model.QBChatMessage:
 * one message of a dialog of the stand-in chat service.
 */
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBChatMessage implements Serializable {
    private String id;
    private String dialogId;
    private Integer senderId;
    private String body;
    private long dateSent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Seconds since the epoch. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }
}
