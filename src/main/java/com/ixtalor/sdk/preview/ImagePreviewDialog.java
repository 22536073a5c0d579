/*
 * Shows a full-screen dialog that pages through a list of image URLs, starting at a chosen index,
 * with a position counter and a close button. show packs the index and a copy of the list into the
 * arguments. initData reads them back, builds one lazy fragment factory per URL and hands them to
 * a FragmentPageAdapter on the child fragment manager. Tapping the close button or any page's
 * image dismisses the dialog.
 */
package com.ixtalor.sdk.preview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.core.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * XTSDK 图片查看
 */
public class ImagePreviewDialog extends BaseDialogFragment {

    private static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String EXTRA_IMAGE_LIST = "image_list";

    private TextView toolBar;
    private ViewPager viewPager;

    public static ImagePreviewDialog show(final FragmentManager fragmentManager, final List<String> images, final int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, index);
        // The list is copied into an ArrayList because Bundle.putStringArrayList takes that type.
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, new ArrayList<>(images));
        ImagePreviewDialog fragment = new ImagePreviewDialog();
        fragment.showDialog(fragmentManager, ImagePreviewDialog.class.getSimpleName(), bundle);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_image_preview";
    }

    @Override
    protected String dialogStyle() {
        return "AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        toolBar = (TextView) findViewById(view, "image_preview_toolbar");
        viewPager = (ViewPager) findViewById(view, "image_preview_viewpager");
        findViewById(view, "image_preview_close")
                .setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty Bundle, which gives index 0 and a null list;
        // getImagePreviewFragments treats a null list as empty.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final int index = bundle.getInt(EXTRA_IMAGE_INDEX, 0);
        final List<String> imageList = bundle.getStringArrayList(EXTRA_IMAGE_LIST);

        final FragmentPageAdapter pageAdapter = new FragmentPageAdapter(getChildFragmentManager());
        final List<OnFragmentResult> fragments = getImagePreviewFragments(imageList);
        pageAdapter.setDataChanged(fragments);

        // The counter is 1-based: index 2 of five images shows "3/5".
        toolBar.setText(String.format("%s/%s", index + 1, fragments.size()));

        viewPager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current page alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        // Passing false jumps straight to the starting page without a scroll animation.
        viewPager.setCurrentItem(index, false);
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The count is updated only while the toolbar is still in a window; for
                        // example, selecting position 0 of 3 pages sets "1/3".
                        if (toolBar != null && toolBar.isAttachedToWindow()) {
                            toolBar.setText(String.format("%s/%s", position + 1, fragments.size()));
                        }
                    }
                }
        );

    }

    private List<OnFragmentResult> getImagePreviewFragments(final List<String> images) {
        List<OnFragmentResult> listFragments = new ArrayList<>();
        // A null list is iterated as an empty one, which gives zero pages.
        for (String url : images == null ? new ArrayList<String>() : images) {
            listFragments.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    // Each page fragment is created only when the adapter asks for it. Its close
                    // callback dismisses this whole dialog, not just the page.
                    return ImagePreviewFragment.with(url, new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }
        return listFragments;
    }

}
