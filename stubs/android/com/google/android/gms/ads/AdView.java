package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the ad service's banner view, which is not served: it shows no ad.
 */
public class AdView extends FrameLayout {
    /**
     * The library's AdView also has constructors that take an AttributeSet for layout inflation;
     * this stub has only this one.
     */
    public AdView(Context context) {
        super(context);
    }
}
