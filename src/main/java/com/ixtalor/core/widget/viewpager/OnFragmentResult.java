package com.ixtalor.core.widget.viewpager;

import android.app.Fragment;

/**
 * Creates the fragment of one page when the pager first needs it.
 */
public interface OnFragmentResult {
    Fragment createFragment();
}
