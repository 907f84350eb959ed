package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Stand-in for the TouchImageView widget, which no registry serves: the served ImageViewTouch
 * already zooms, pans and reports single taps through setSingleTapListener.
 */
public class TouchImageView extends ImageViewTouch {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
