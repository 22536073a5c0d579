/*
 * Runs a polling loop that asks the server for the player's online-time state while a login token
 * exists. startTask stores the identity flag and schedules message POLLING_WORKER_WHAT on an
 * ActionTaskHandler, either at once or after a random 4 or 5 minutes. onTask posts the token, and
 * this service receives the reply through prepare and then onSuccess, onError or onCancelled.
 * Every outcome schedules the next poll except these: a nonzero state delivered to a registered
 * callback, a missing token, or destruction of the service.
 */
package com.ixtalor.sdk.addiction;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.task.ActionTaskHandler;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

/**
 * 防沉迷轮询任务服务
 */

public class AntiAddictionTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {

    private static final String TAG = "防沉迷：";  //  日志标签
    public static final int POLLING_WORKER_WHAT = 1001;    //  轮询任务标识

    private final ThreadLocalRandom random;
    /**
     * The handler is held only weakly; getHandler builds a new one once it is collected.
     */
    private WeakReference<ActionTaskHandler> handlerReference;
    private OnAntiAddictionWorkerCallback callback;
    /**
     * Stored by startTask and handed back unchanged to onAntiAddiction when a nonzero state is
     * reported.
     */
    private boolean identity;

    public AntiAddictionTaskService() {
        this.random = ThreadLocalRandom.current();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d("防沉迷服务创建完成!");
        ActionTaskHandler handler = new ActionTaskHandler();
        handler.setCallbacks(this);
        handlerReference = new WeakReference<>(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind call; each one only returns this service instance.
        return new AntiAddictionBinder();
    }

    public void setOnAntiAddictionCallback(OnAntiAddictionWorkerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG + "关闭");
        try {
            // Drops a queued poll so no request fires after destruction; getHandler may build a
            // fresh handler here only to remove from it.
            if (getHandler() != null) getHandler().removeTask(POLLING_WORKER_WHAT);
        } catch (Exception ex) {
            LogHelper.d(TAG + "关闭时异常，异常信息：" + ex.getMessage());
        }
        super.onDestroy();
    }

    /**
     * A new handler is built when there is none or the old one was collected.
     */
    private ActionTaskHandler getHandler() {
        if (handlerReference == null || handlerReference.get() == null) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            handlerReference = new WeakReference<>(handler);
        }
        return handlerReference.get();
    }

    /**
     * 启动防沉迷轮询任务
     *
     * @param identity 玩家实名状态
     * @param isDelay  是否延迟：true：数分钟后：false：立即
     */
    public void startTask(boolean identity, boolean isDelay) {
        LogHelper.d(TAG + "启动防沉迷任务 ——> 玩家实名状态：" + identity + "是否延迟执行防沉迷任务：" + isDelay);
        this.identity = identity;
        sendPollingTask(isDelay);
    }

    /**
     * 发送防沉迷任务
     *
     * @param isDelay 是否延迟：true：数分钟后：false：立即
     */
    private void sendPollingTask(boolean isDelay) {
        // nextInt(4, 6) returns 4 or 5, so the delay is 240000 or 300000 ms. It is computed even
        // for an immediate run because the catch path below uses it.
        int delayMillis = random.nextInt(4, 6) * 1000 * 60;
        try {
            ActionTaskHandler handler = getHandler();
            // Removing first keeps at most one poll queued on this handler, so repeated startTask
            // calls replace a pending poll rather than stack a second one.
            handler.removeTask(POLLING_WORKER_WHAT);
            if (!isDelay) {//立即调用接口
                handler.startTask(POLLING_WORKER_WHAT, 0);
            } else {//数分钟后调用接口
                handler.startTask(POLLING_WORKER_WHAT, delayMillis);
            }
        } catch (Exception e) {
            // Reached when scheduling on the handler throws. The fresh handler always uses the
            // delay, even if an immediate run was asked for.
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.startTask(POLLING_WORKER_WHAT, delayMillis);
            handler.setCallbacks(this);
            handlerReference = new WeakReference<>(handler);
        }
    }

    @Override
    public void onTask(Message message) {
        switch (message.what) {
            case POLLING_WORKER_WHAT://请求在线时长API
                LogHelper.d(TAG + "请求在线时长API");
                String token = AccountManager.with().getToken();
                // Without a token there is no account to poll for, so the queued poll is cleared
                // and the service stops itself, ending the loop.
                if (TextHelper.isEmpty(token)) {
                    getHandler().removeTask(POLLING_WORKER_WHAT);
                    this.stopSelf();
                    break;
                }
                HashMap<String, String> rawData = new HashMap<>();
                rawData.put("token", token);
                // The reply comes back through prepare and then one of the callback methods below.
                ClientRequest.with().post(HostConstants.getUserIndulgeNew, rawData, this);
                break;
        }
    }

    @Override
    public ResultBody<Integer> prepare(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        // optInt and optString give 0 and an empty string when the keys are absent.
        int code = json.optInt("code");
        String msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        // Only a top-level code of 1 carries a payload: the nested data.code, or 0 if data is
        // missing, is passed in; any other code builds a result with just code and msg.
        return code == 1 ? ResultBody.create(data != null ? data.optInt("code") : 0, code, msg) : ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> results) {
        // A zero state, or no callback to report to, reschedules a delayed poll; a nonzero state
        // with a callback hands control to onAntiAddiction and schedules nothing further.
        if (results.getCode() == 1) {
            int code = results.getData();
            if (callback != null) {
                callback.onlineTimeState(code);
            }
            if (code != 0 && callback != null) {
                callback.onAntiAddiction(identity);
            } else {
                sendPollingTask(true);
            }
        } else {
            // Any server code other than 1 is logged and polling continues after the delay.
            LogHelper.d(TAG + "继续轮询任务" + results.getMsg());
            sendPollingTask(true);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Network or parse failures never stop the loop; the next poll waits 4 to 5 minutes.
        sendPollingTask(true);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        sendPollingTask(true);
    }

    public class AntiAddictionBinder extends Binder {
        public AntiAddictionTaskService getService() {
            return AntiAddictionTaskService.this;
        }
    }
}
