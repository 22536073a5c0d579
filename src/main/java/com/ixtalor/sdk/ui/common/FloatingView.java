/*
 * Builds a 48dp square of centered white text with the float ball drawable as background. It uses
 * FrameLayout layout params, which suit a FrameLayout parent. No click listener is set here.
 */
package com.ixtalor.sdk.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.ResHelper;

/**
 * The float ball that opens the user centre; the caller sets its click.
 */
public class FloatingView extends TextView {

    public FloatingView(Context context) {
        super(context);
        int size = DisplayHelper.dp2px(context, 48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        setGravity(Gravity.CENTER);
        setText("我的");
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(ResHelper.getDrawableId(context, "xt_float_ball"));
    }
}
