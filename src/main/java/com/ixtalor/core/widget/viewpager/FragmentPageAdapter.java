/*
 * Keeps one fragment factory per page and adds a page's fragment to its container when the pager
 * first wants it. Fragments that were made are remembered by position so they are not added twice,
 * until the pager drops them or new pages are given.
 */
package com.ixtalor.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager, each a fragment created on first use.
 */
public class FragmentPageAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Factories, one per page, in page order.
     */
    private final List<OnFragmentResult> pages = new ArrayList<>();
    /**
     * Fragments added so far, keyed by page position.
     */
    private final SparseArray<Fragment> created = new SparseArray<>();

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The pager reads getCount only in setAdapter, so call this before handing the adapter to a
     * pager.
     */
    public void setDataChanged(List<OnFragmentResult> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        // Only forgets the fragments; it does not remove them from the FragmentManager.
        created.clear();
    }

    public int getCount() {
        return pages.size();
    }

    /**
     * Puts the page's fragment into its container, once.
     */
    void instantiate(int position, int containerId) {
        // Positions already in the map are skipped, which lets populate call this on every pass.
        if (created.get(position) != null) return;
        Fragment fragment = pages.get(position).createFragment();
        created.put(position, fragment);
        // commitAllowingStateLoss commits even after the activity's state is saved, at the risk of
        // losing this change on restore.
        fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Does nothing for a page that has no fragment.
     */
    void destroy(int position) {
        Fragment fragment = created.get(position);
        if (fragment == null) return;
        created.remove(position);
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
