/*
 * Base activity that sets its content from a layout looked up by name through ResHelper, then
 * calls initView and then initData, so initData can use the views initView bound.
 */
package com.ixtalor.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.core.util.ResHelper;

/**
 * Activity whose layout and views are looked up by resource name.
 */
public abstract class BaseActivity extends Activity {

    protected abstract String getLayoutResName();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, getLayoutResName()));
        initView();
        initData();
    }

    /**
     * Resolves idName to a numeric id through ResHelper, then does the usual id lookup.
     */
    public View findViewById(String idName) {
        return findViewById(ResHelper.getId(this, idName));
    }
}
