package com.bralerio.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link QuickAction} pop-up: an icon and a title.
 */
public class ActionItem {

    private Drawable icon;
    private String title;
    private int actionId = -1;

    public ActionItem() {
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }
}
