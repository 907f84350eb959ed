package com.pollux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the DualProgressView widget, which no registry serves: an indeterminate spinner
 * that the adapters hide once an image has loaded.
 */
public class DualProgressView extends ProgressBar {
    public DualProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
