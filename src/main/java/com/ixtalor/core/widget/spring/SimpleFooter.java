/*
 * Centred footer text that reads "loading..." in Chinese, padded 24 pixels above and below.
 */
package com.ixtalor.core.widget.spring;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class SimpleFooter extends TextView {

    public SimpleFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("正在加载...");
    }
}
