/*
 * Base dialog fragment whose style, layout and views are resolved by name through ResHelper.
 * onCreate applies a no-title style named by dialogStyle. onCreateView inflates the layout named
 * by getLayoutResName and runs initView, and onViewCreated then runs initData, so data setup
 * always follows view binding. showDialog sets optional arguments and shows the fragment under a
 * tag that defaults to the simple class name.
 */
package com.ixtalor.core.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.core.util.ResHelper;

/**
 * Dialog fragment whose style, layout and views are looked up by resource name.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * Subclasses override this to choose another style; it is read only once, in onCreate.
     */
    protected String dialogStyle() {
        return "AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ResHelper.getStyle(getActivity(), dialogStyle()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public View findViewById(View view, String idName) {
        return ResHelper.findViewById(view, idName);
    }

    public BaseDialogFragment showDialog(FragmentManager manager) {
        // The tag is the subclass's simple name, so FragmentManager lookups by that name find the
        // dialog.
        return showDialog(manager, getClass().getSimpleName());
    }

    public BaseDialogFragment showDialog(FragmentManager manager, String tag) {
        return showDialog(manager, tag, null);
    }

    public BaseDialogFragment showDialog(FragmentManager manager, String tag, Bundle args) {
        // Null args keep whatever arguments were set earlier.
        if (args != null) setArguments(args);
        show(manager, tag);
        return this;
    }

    public void setDialogWidth(int width) {
        setDialogWidthAndHeight(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing while there is no dialog or no window, so it only takes effect once the dialog
     * exists.
     */
    public void setDialogWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) window.setLayout(width, height);
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) window.setGravity(gravity);
    }

    public Drawable getDrawable(String name) {
        return ResHelper.getDrawable(getActivity(), name);
    }

    public int getDrawableId(String name) {
        return ResHelper.getDrawableId(getActivity(), name);
    }

    private Window getWindow() {
        Dialog dialog = getDialog();
        return dialog != null ? dialog.getWindow() : null;
    }
}
