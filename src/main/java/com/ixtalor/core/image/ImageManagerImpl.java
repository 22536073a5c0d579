/*
 * Singleton that loads a bitmap on a TaskControllerImpl thread and sets it through view.post on
 * the view's thread. bind tags the view with the address first. The post sets the bitmap only
 * while that tag still equals the address, so a later bind on the same view wins over a slower
 * earlier load.
 */
package com.ixtalor.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.ixtalor.core.task.TaskControllerImpl;
import com.ixtalor.core.util.LogHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures off the main thread: a file path, a content address or an http(s) address.
 */
public class ImageManagerImpl {
    private static final ImageManagerImpl manager = new ImageManagerImpl();

    public static ImageManagerImpl with() {
        return manager;
    }

    public void bind(final ImageView view, final String address) {
        view.setTag(address);
        TaskControllerImpl.with().run(() -> {
            final Bitmap bitmap = load(view, address);
            view.post(() -> {
                if (bitmap != null && address.equals(view.getTag())) view.setImageBitmap(bitmap);
            });
        });
    }

    /**
     * The source is chosen by prefix: an http or https stream, then a content resolver stream,
     * otherwise a file path. Any exception is logged and returns null, and a failed decode also
     * gives null; in both cases the view keeps its old image.
     */
    private Bitmap load(ImageView view, String address) {
        try {
            if (address.startsWith("http://") || address.startsWith("https://")) {
                try (InputStream in = new URL(address).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } else if (address.startsWith("content://")) {
                try (InputStream in = view.getContext().getContentResolver().openInputStream(Uri.parse(address))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(address);
        } catch (Exception e) {
            LogHelper.e("加载图片" + address + "失败：" + e.getMessage());
            return null;
        }
    }
}
