/*
 * Starts the image picker with REQUEST_CODE and keeps the callback. The host forwards its result
 * to setOnActivityResult, which ignores other codes, a non-OK result or missing data. It copies
 * the picked content into a new cache file through TaskControllerImpl.run, then posts the file to
 * the callback on the main looper. A failed copy is only logged.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.core.task.TaskControllerImpl;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.sdk.api.OnPictureSelectedCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system's image picker; a picked picture is copied into the app's cache and the file
 * handed to the callback. A cancelled pick or another request's result is dropped.
 */
public class PictureSelectorProvider implements IPictureSelectorProvider {
    public static final int REQUEST_CODE = 3011;
    /**
     * Only the latest show's callback is kept; a later show replaces it.
     */
    private OnPictureSelectedCallbacks callback;

    @Override
    public void show(Activity activity, OnPictureSelectedCallbacks callback) {
        if (activity == null) return;
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void setOnActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Captured now, so the result goes to the callback current when the result arrived.
        final OnPictureSelectedCallbacks target = callback;
        final Uri uri = data.getData();
        TaskControllerImpl.with().run(() -> {
            // The current time in the name gives each pick its own file in the cache directory.
            File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis());
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                // Copies 8 KB at a time until read returns -1.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
            } catch (Exception e) {
                LogHelper.e("读取图片失败：" + e.getMessage());
                // After a failed copy the callback is not called.
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (target != null) target.onResult(file);
            });
        });
    }
}
