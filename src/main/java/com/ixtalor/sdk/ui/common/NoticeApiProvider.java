/*
 * Posts an empty request for the game notice and parses the reply into a ResultBody of its data
 * object, code and msg. Only a code 1 reply with data, while the activity is not finishing, shows
 * the notice's title and content in a MsgAlertDialog. Errors are only logged and a cancel is
 * ignored.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the game's notice and shows it when there is one.
 */
public class NoticeApiProvider implements INoticeApiProvider {

    @Override
    public void getNoticeContent(final Activity activity) {
        // A null activity skips the request, because the dialog needs the activity's
        // FragmentManager.
        if (activity == null) return;
        ClientRequest.with().post(HostConstants.getNotice, new HashMap<>(), new Callback.PrepareCallback<String, ResultBody<JSONObject>>() {
            @Override
            public ResultBody<JSONObject> prepare(String raw) throws Throwable {
                JSONObject json = new JSONObject(raw);
                // The opt getters turn missing fields into null data, code 0 and an empty msg.
                // Such a reply fails the code check in onSuccess.
                return ResultBody.create(json.optJSONObject("data"), json.optInt("code"), json.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                // A finishing activity gets no dialog, so nothing is shown on a screen that is
                // closing.
                if (result.getCode() != 1 || result.getData() == null || activity.isFinishing()) return;
                new MsgAlertDialog.Builder().setTitle(result.getData().optString("title"))
                        .setMessage(result.getData().optString("content"))
                        .show(activity.getFragmentManager());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取公告失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
