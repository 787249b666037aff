/*
 * An indeterminate ProgressBar: each of the three view constructors, used from code or from layout
 * inflation, calls setIndeterminate(true) after the superclass setup, so it spins with no progress
 * value.
 */
package com.bralerio.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner the screens place as R.id.progressBar: an indeterminate circular
 * ProgressBar.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
