/*
 * A bound service that reports the player's online or offline state to the real-name report
 * endpoint. send snapshots the current account's pi and token. An offline state is posted
 * immediately, while an online state is scheduled on an ActionTaskHandler. onTask runs
 * startReport, and a successful reply whose data code is 1 schedules the next report, which gives
 * a repeating online heartbeat. An error, a cancellation, a response code other than 1, or finding
 * the service no longer running removes the pending task and calls stopSelf.
 */
package com.ixtalor.sdk.report;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.task.ActionTaskHandler;
import com.ixtalor.core.util.DateHelper;
import com.ixtalor.core.util.DeviceHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ServiceHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.Account;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

public class ReportTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {
    private static final int POLLING_WORKER_WHAT = 1000;
    public static final int PLAYER_OFFLINE = 0;
    public static final int PLAYER_ONLINE = 1;

    /**
     * The state from the latest send; onTask reuses it, so every repeat reports that same state.
     */
    private int onlineState = PLAYER_OFFLINE;
    /**
     * Copied from the account when send is called; startReport uses these copies rather than the
     * live account and skips the request while the token is empty.
     */
    private String currentAccountPi = "";
    private String currentAccountToken = "";
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    /**
     * Held weakly, so getHandler builds a new handler whenever this reference is null or cleared.
     */
    private WeakReference<ActionTaskHandler> handlerReference;

    @Override
    public void onCreate() {
        super.onCreate();
        ActionTaskHandler handler = new ActionTaskHandler();
        handler.setCallbacks(this);
        handlerReference = new WeakReference<>(handler);
        LogHelper.d("上报服务创建完成!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ReportTaskBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentAccountPi = "";
        currentAccountToken = "";
        LogHelper.e("Pi上报任务\t服务关闭");
    }

    /**
     * 发送请求信息
     */
    public void send(int playerState) {
        // The call is ignored unless AccountManager allows reporting.
        if (getHandler() != null && AccountManager.with().isReport()) {
            onlineState = playerState;
            Account account = AccountManager.with().getAccount();
            currentAccountPi = account != null ? account.getPi() : "";
            currentAccountToken = account != null ? account.getToken() : "";
            // Cancels any pending report, so at most one is scheduled after this call.
            getHandler().removeTask(POLLING_WORKER_WHAT);
            // The offline report goes out at once: logout clears the account and the server
            // forgets its token right after asking for it.
            if (playerState == PLAYER_OFFLINE) {
                startReport(playerState);
            } else {
                // Passing false gives a 100 ms delay, so the first online report goes out almost
                // at once.
                startPollingTask(false);
            }
        }
    }

    private void startPollingTask(boolean isReportInterval) {
        if (getHandler() == null) {
            return;
        }
        // nextInt's upper bound is exclusive, so this is always 9: 9 * 1000 * 60 = 540000 ms, nine
        // minutes.
        int delayMillis = random.nextInt(9, 10) * 1000 * 60;
        LogHelper.e("Pi上报任务消息延迟时间：" + delayMillis + "毫秒");
        try {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            // When isReportInterval is true the task waits the computed delay; when false it waits
            // 100 ms.
            getHandler().startTask(POLLING_WORKER_WHAT, isReportInterval ? delayMillis : 100L);
        }catch (Exception ignored) {
            // If scheduling throws, a new handler replaces the old one and is scheduled with the
            // full delay, whatever isReportInterval was.
            LogHelper.e("轮询Handler" + getHandler());
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.startTask(POLLING_WORKER_WHAT, delayMillis);
            handler.setCallbacks(this);
            handlerReference = new WeakReference<>(handler);
        }
    }

    private ActionTaskHandler getHandler() {
        if (handlerReference == null || handlerReference.get() == null) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            handlerReference = new WeakReference<>(handler);
        }
        return handlerReference.get();
    }

    @Override
    public void onTask(Message msg) {
        if (msg.what == POLLING_WORKER_WHAT) {
            String now = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            LogHelper.e(now + "执行Pi上报任务，任务类型：" + onlineState);
            // Reports the state stored by the most recent send.
            startReport(onlineState);
        }
    }

    private void startReport(int playerState) {
        // When skipped, no request is made, so no reply arrives to schedule the next report.
        if (!TextHelper.isNotEmpty(currentAccountToken) || !AccountManager.with().isReport()) {
            return;
        }
        HashMap<String, String> objectMap = new HashMap<>();
        objectMap.put("pi", currentAccountPi);
        objectMap.put("di", DeviceHelper.getDeviceId());
        // bt carries the state: 0 for offline, 1 for online.
        objectMap.put("bt", String.valueOf(playerState));
        objectMap.put("token", currentAccountToken);
        // Every occurrence of "api." in the configured URL becomes "wapi.".
        String url = HostConstants.real_report.replace("api.", "wapi.");
        ClientRequest.with().post(url, objectMap, this);
    }

    @Override
    public ResultBody<Integer> prepare(String data) throws Throwable {
        JSONObject jsonObject = new JSONObject(data);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // On code 1 the payload is data.data_code, or 0 if data is absent; other codes carry no
        // payload. For example, {"code":1,"data":{"data_code":1}} yields data 1, which schedules
        // the next report.
        return code == 1 ? ResultBody.create(dataJson != null ? dataJson.optInt("data_code") : 0, code, msg)
                : ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> result) {
        // A reply that arrives after the service has stopped running cancels the pending task and
        // stops.
        if (!ServiceHelper.isServiceRunning(getClass())) {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            stopSelf();
            return;
        }
        if (result.getCode() == 1) {
            // A data_code of 1 keeps the heartbeat going; any other value only logs, and no
            // further report is scheduled.
            if (result.getData() == 1) {
                startPollingTask(true);
            }else {
                LogHelper.e(result.getMsg());
            }
        } else {
            LogHelper.e("上报PI失败:" + result.getMsg());
            getHandler().removeTask(POLLING_WORKER_WHAT);
            stopSelf();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogHelper.e("上报失败：" + ex.getMessage());
        // Network errors end polling the same way a failed response code does.
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogHelper.e("上报失败：" + cex.getMessage());
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    /**
     * Returned by onBind. ReportTaskConnection casts the IBinder to this type to reach the service
     * instance directly, which works only within the same process.
     */
    public class ReportTaskBinder extends Binder {
        public ReportTaskService getService() {
            return ReportTaskService.this;
        }
    }

}
