/*
 * post builds a form from the channel's values plus the caller's params and queues it on the
 * worker thread. There, send posts the form and returns the reply text, and the callback's prepare
 * turns that text into a result, which reaches onSuccess through a main-looper Handler. send
 * returns a body only for HTTP 200 and turns any other status into an IOException. getUpdateResult
 * uses post: it parses the update answer and shows a dialog when a newer version exists. with()
 * returns one shared instance, so callers that use it share one queue.
 */
package com.ixtalor.sdk.data.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.channel.Channel;
import com.ixtalor.core.channel.ChannelReader;
import com.ixtalor.core.util.FileHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Form POSTs to the platform's server. Requests run one at a time on one background thread, so
 * they finish in the order they were sent; prepare runs there too, the other callbacks on the main
 * thread. Every request carries the channel's game and promote values.
 */
public class ClientRequest {
    private static final ClientRequest request = new ClientRequest();

    /**
     * The thread is a daemon, so a pending request does not keep the process alive. A slow request
     * delays every request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "xt-request");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Carries onSuccess and onError back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ClientRequest with() {
        return request;
    }

    public <R> void post(final String url, Map<String, String> params, final Callback.PrepareCallback<String, R> callback) {
        // LinkedHashMap keeps insertion order, so the body starts with game_id, promote_id and
        // promote_account, followed by the caller's params.
        final Map<String, String> form = new LinkedHashMap<>();
        Channel channel = ChannelReader.with().getChannel();
        form.put("game_id", channel.getGameId());
        form.put("promote_id", channel.getChannelId());
        form.put("promote_account", channel.getChannelName());
        // putAll runs after the channel values, so a caller param with the same key replaces the
        // channel value; e.g. params holding game_id "7" sends 7.
        form.putAll(params);
        // The form is built on the calling thread, so the channel is read when post is called, not
        // when the request runs.
        executor.execute(() -> {
            final R result;
            try {
                // Any throwable from send or from prepare, such as an IO error, a non-200 status
                // or a JSON parse error, lands in the catch below.
                result = callback.prepare(send(url, form));
            } catch (final Throwable ex) {
                LogHelper.e("请求" + url + "异常：" + ex);
                // false here and true below let the callback tell a request or parse failure apart
                // from one thrown inside its own onSuccess.
                handler.post(() -> callback.onError(ex, false));
                // Returning here keeps onSuccess from running after a failure.
                return;
            }
            handler.post(() -> {
                try {
                    callback.onSuccess(result);
                } catch (Throwable ex) {
                    // An exception thrown by onSuccess goes to the same callback's onError instead
                    // of propagating on the main thread.
                    callback.onError(ex, true);
                }
            });
        });
    }

    private String send(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Pairs are joined by '&' and both sides are URL-encoded as UTF-8. A null value is
            // sent as empty, so {a=1, b=null} becomes a=1&b=.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting and reading each time out after 15 seconds; the timeout surfaces as an
            // exception in post's catch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // try-with-resources closes the stream, which finishes the body before the response
            // code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException, so
            // prepare only ever sees 200 bodies.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The text returned here goes straight to the callback's prepare.
            return FileHelper.readFileContent(url, connection.getInputStream());
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Asks the server for a newer version; when there is one, a dialog offers its download.
     */
    public void getUpdateResult(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        // Only version is added here; post adds the channel values.
        params.put("version", XTApiManager.with().getVersion());
        post(HostConstants.checkUpdate, params, new Callback.PrepareCallback<String, ResultBody<JSONObject>>() {
            @Override
            public ResultBody<JSONObject> prepare(String raw) throws Throwable {
                JSONObject json = new JSONObject(raw);
                // optJSONObject and optInt give null and 0 for missing keys, so an answer without
                // data still parses and is then dropped by the check in onSuccess.
                return ResultBody.create(json.optJSONObject("data"), json.optInt("code"), json.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                final JSONObject data = result.getData();
                // Nothing is shown unless code is 1, data exists and the activity is not
                // finishing; the last check keeps the dialog off an activity that is closing.
                if (result.getCode() != 1 || data == null || activity.isFinishing()) return;
                // Confirming opens data's url with ACTION_VIEW.
                new MsgAlertDialog.Builder()
                        .setTitle("发现新版本" + data.optString("version"))
                        .setMessage(data.optString("content"))
                        .setOnConfirmListener(v -> activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")))))
                        .show(activity.getFragmentManager());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, and no update prompt appears.
                LogHelper.e("检查更新失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }
}
