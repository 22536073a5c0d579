/*
 * Turns resource names into ids with Resources.getIdentifier in the host app's package, then loads
 * colours, strings, drawables and views from those ids.
 */
package com.ixtalor.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Looks resources up by name, so the SDK works inside whatever app package bundles it.
 */
public class ResHelper {

    /**
     * Returns 0 when no resource of that name and type exists in the context's package; every
     * other method here passes this id on.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static View findViewById(View view, String name) {
        return view.findViewById(getId(view.getContext(), name));
    }

    /**
     * A name that resolves to 0 makes the Resources lookup throw Resources.NotFoundException
     * instead of returning a value; getString and getDrawable behave the same way.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name));
    }
}
