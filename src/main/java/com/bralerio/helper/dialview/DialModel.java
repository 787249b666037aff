package com.bralerio.helper.dialview;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a {@link DialView}: which of its positions ("nicks") is selected. Listeners hear
 * every change, whether the user turned the dial or the code set it.
 */
public class DialModel {

    public interface Listener {
        /** nicksChanged: how many positions the dial moved (negative: backwards). */
        void onDialPositionChanged(DialModel sender, int nicksChanged);
    }

    private final int totalNicks;
    private int currentNick;
    private final List<Listener> listeners = new ArrayList<Listener>();

    public DialModel(int totalNicks) {
        this.totalNicks = totalNicks;
    }

    public int getCurrentNick() {
        return currentNick;
    }

    /** Moves the dial to nick (clamped to the positions there are) and tells the listeners. */
    public void setCurrentNick(int nick) {
        int target = Math.max(0, Math.min(totalNicks - 1, nick));
        int changed = target - currentNick;
        currentNick = target;
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onDialPositionChanged(this, changed);
        }
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
