/*
 * Stand-in for the QuickBlox Android SDK 2.x enum com.quickblox.chat.model.QBDialogType.
 */
package com.quickblox.chat.model;

public enum QBDialogType {
    GROUP, PRIVATE
}
