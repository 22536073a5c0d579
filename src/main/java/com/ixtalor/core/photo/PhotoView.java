package com.ixtalor.core.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one picture, scaled to fit.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Drops the picture, so its bitmap can be freed.
     */
    public void clear() {
        setImageDrawable(null);
    }
}
