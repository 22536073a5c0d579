package com.ixtalor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.util.ResHelper;
import com.ixtalor.sdk.report.ReportTaskService;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;

import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.db.OptionManager;
import com.ixtalor.sdk.data.model.Account;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import stub.server.PlatformServer;

/**
 * Shared by the tests: the server stand-in on 127.0.0.1 and waiting for requests to come back.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static PlatformServer startServer(String... settings) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("game_id", "1001");
        properties.setProperty("access_key", "key-1001");
        properties.setProperty("visitors", "1");
        properties.setProperty("visitor_time_out", "0");
        properties.setProperty("id_card_status", "1");
        for (String setting : settings) {
            properties.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        return new PlatformServer(properties);
    }

    public static Option option(PlatformServer server) {
        return Option.newBuilder().setGameId("1001").setGameName("Game").setPromoteId("0").setPromoteAccount("self")
                .setAccessKey("key-1001").setIpAddress(server.address()).build();
    }

    /**
     * Saves the option and points the SDK at the server, as register does.
     */
    public static void useServer(PlatformServer server) {
        OptionManager.with().save(option(server), null);
        HostConstants.initUrl(server.address());
    }

    /**
     * Posts a form to the server as the SDK does; values are given as key, value, ...
     */
    public static JSONObject post(PlatformServer server, String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder("game_id=1001");
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Signs the account in on the server (registering it the first time) and stores it, as the
     * login dialog does.
     */
    public static Account login(PlatformServer server, String account) throws Exception {
        JSONObject answer = post(server, "login", "access_key", "key-1001", "password", "secret", "account", account);
        Account stored = Account.format(answer.getJSONObject("data"));
        AccountManager.with().saveAccount(stored);
        return stored;
    }

    /**
     * A new XTApiManager for the next with(), and no listeners left, as a fresh start of the game
     * gives.
     */
    public static void resetManager() throws Exception {
        Field manager = XTApiManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        UserApiDispatcher.with().destroy();
    }

    /**
     * Plays the system's part for the report service: binding gives its binder, and it counts as
     * running.
     */
    public static ReportTaskService bindReportService() {
        Application app = RuntimeEnvironment.getApplication();
        ReportTaskService service = Robolectric.buildService(ReportTaskService.class).create().get();
        ComponentName name = new ComponentName(app, ReportTaskService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }

    /**
     * Taps the view a second after the last tap, as a user would, and lets the screen update.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View view(View root, String id) {
        return ResHelper.findViewById(root, id);
    }

    public static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    /**
     * The view of the dialog fragment shown under the tag, once it is there.
     */
    public static View dialog(FragmentManager manager, String tag) throws InterruptedException {
        waitFor(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return manager.findFragmentByTag(tag).getView();
    }

    /**
     * Lets the requests still on their way answer in this test, so that none reaches the screens
     * of the next one.
     */
    public static void settleRequests() throws Exception {
        Field executor = ClientRequest.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(ClientRequest.with())).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (requests answer on another thread).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
