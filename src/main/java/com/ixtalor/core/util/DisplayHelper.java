/*
 * getScreenWidth reads the system display metrics. dp2px rounds to the nearest pixel: 10 dp at
 * density 2.75 gives 27.5 + 0.5, which is 28.
 */
package com.ixtalor.core.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayHelper {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
