/*
 * Shows one image in a PhotoView as a page of the preview dialog. with stores the URL in the
 * arguments and the close callback in a field. The image is bound in onResume and cleared in
 * onPause and onDestroyView. Tapping the image runs the close callback.
 */
package com.ixtalor.sdk.preview;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.image.ImageManagerImpl;
import com.ixtalor.core.photo.PhotoView;

/**
 * XTSDK  图片预览
 */
public class ImagePreviewFragment extends BaseFragment {

    private static final String EXTRA_IMAGE_URL = "image_url";

    private PhotoView photoView;
    /**
     * Not part of the arguments, so it exists only on the instance built by with; when it is null,
     * a tap is ignored.
     */
    private Runnable onCloseCallback;
    public static ImagePreviewFragment with(final String url, final Runnable onCloseCallback) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGE_URL, url);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setOnCloseCallback(onCloseCallback);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnCloseCallback(final Runnable onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_image_preview";
    }

    @Override
    protected void initView(View view) {
        photoView = (PhotoView) findViewById(view, "image_preview");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseCallback != null) {
                    onCloseCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The picture is loaded in onResume, so it shows again after onPause cleared it.
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing URL becomes an empty string, which is passed to the image loader unchanged.
        String imageUrl = bundle.getString(EXTRA_IMAGE_URL, "");
        ImageManagerImpl.with().bind(photoView, imageUrl);
    }

    @Override
    public void onPause() {
        // The image is cleared only while the view is in a window; onResume binds it again from
        // the stored URL.
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onDestroyView();
    }

}
