/*
 * Picks a picture in two steps: show starts the pick with a callback, and the host activity
 * forwards its result to setOnActivityResult.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.api.OnPictureSelectedCallbacks;

/**
 * Picks a picture through the system's picker.
 */
public interface IPictureSelectorProvider {

    void show(Activity activity, OnPictureSelectedCallbacks callback);

    void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
