/*
 * Base fragment that inflates the layout named by getLayoutResName through ResHelper, runs
 * initView on the new view in onCreateView, then runs initData in onViewCreated. findViewById and
 * getDrawableId resolve names the same way.
 */
package com.ixtalor.core.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.core.util.ResHelper;

/**
 * Fragment whose layout and views are looked up by resource name.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the framework adds the returned view to container.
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

    public int getDrawableId(String name) {
        return ResHelper.getDrawableId(getActivity(), name);
    }
}
