/*
 * Toolbar that draws its title in its own single-line TextView, so the title's size and position
 * can be changed. Every title call goes through titleView(), which creates that view the first
 * time it is needed.
 */
package com.ixtalor.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toolbar;

/**
 * Toolbar whose title size and centring can be set; the title is its own TextView.
 */
public class MaterialToolBar extends Toolbar {
    private TextView titleView;

    public MaterialToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view and adds it to the toolbar the first time it is needed; later calls return
     * the same view.
     */
    private TextView titleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setSingleLine();
            titleView.setTextColor(0xFF333333);
            // LayoutParams here is Toolbar.LayoutParams, the only kind that setTitleCentered can
            // cast back to.
            addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        return titleView;
    }

    /**
     * Sends the text only to this view and never to the toolbar's own title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView().setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return titleView().getText();
    }

    public void setTitleSize(float sp) {
        titleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Setting the params again makes the toolbar lay the title out anew with the new gravity.
     */
    public void setTitleCentered(boolean centered) {
        LayoutParams params = (LayoutParams) titleView().getLayoutParams();
        params.gravity = (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        titleView().setLayoutParams(params);
    }
}
