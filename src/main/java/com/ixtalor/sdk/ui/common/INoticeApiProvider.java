package com.ixtalor.sdk.ui.common;

import android.app.Activity;

/**
 * The game's notice, shown once the session starts.
 */
public interface INoticeApiProvider {

    void getNoticeContent(Activity activity);
}
