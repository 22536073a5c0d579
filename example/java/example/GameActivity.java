/*
 * Sample host activity wiring QuickSDK into a plain Activity. onCreate builds a vertical column of
 * five buttons, each running one adapter action, and sets notifiers on QuickSDK that print every
 * result. It then calls ActivityAdapter.onCreate and SdkAdapter.init last. Every lifecycle
 * override calls super first and then forwards the same event to ActivityAdapter. Role and order
 * objects are built fresh on each click with fixed sample values.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.game3011.ActivityAdapter;
import com.quicksdk.apiadapter.game3011.PayAdapter;
import com.quicksdk.apiadapter.game3011.SdkAdapter;
import com.quicksdk.apiadapter.game3011.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Example game that plays the QuickSDK host's part: it hands its lifecycle to the channel's
 * ActivityAdapter, inits through SdkAdapter, and offers login, role, pay, logout and exit through
 * the adapters. What the notifiers receive is printed.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter receives the application context before super.onCreate, ahead of every other
        // adapter call made by this activity.
        ActivityAdapter.getInstance().onApplicationInit(getApplicationContext());
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "登录", () -> UserAdapter.getInstance().login(this));
        addButton(buttons, "角色", () -> UserAdapter.getInstance().setGameRoleInfo(this, role(), true));
        // Passes a "qk-" id from the current time and an empty string, together with a fresh order
        // whose own cp id is "cp-" plus the time, so the two ids always differ in prefix.
        addButton(buttons, "支付", () -> PayAdapter.getInstance().pay(this, "qk-" + System.currentTimeMillis(), "", order(), role()));
        addButton(buttons, "注销", () -> UserAdapter.getInstance().logout(this));
        addButton(buttons, "退出", () -> SdkAdapter.getInstance().exit(this));
        setContentView(buttons);
        // The notifiers are registered before SdkAdapter.init is called below, so the init result
        // already has a listener.
        QuickSDK.getInstance()
                .setInitNotifier(new QuickSDK.InitNotifier() {
                    public void onSuccess() {
                        print("init success");
                    }

                    public void onFailed(String message, String trace) {
                        print("init failed: " + message);
                    }
                })
                .setLoginNotifier(new QuickSDK.LoginNotifier() {
                    public void onSuccess(UserInfo user) {
                        print("login success: uid=" + user.getUID() + " name=" + user.getUserName());
                    }

                    public void onFailed(String message, String trace) {
                        print("login failed: " + message);
                    }
                })
                .setLogoutNotifier(new QuickSDK.LogoutNotifier() {
                    public void onSuccess() {
                        print("logout success");
                    }

                    public void onFailed(String message, String trace) {
                        print("logout failed: " + message);
                    }
                })
                .setPayNotifier(new QuickSDK.PayNotifier() {
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        print("pay success: " + cpOrderID);
                    }

                    public void onCancel(String cpOrderID) {
                        print("pay cancelled: " + cpOrderID);
                    }

                    public void onFailed(String cpOrderID, String message, String trace) {
                        print("pay failed: " + cpOrderID + " " + message);
                    }
                })
                .setExitNotifier(new QuickSDK.ExitNotifier() {
                    public void onSuccess() {
                        print("exit success");
                    }

                    public void onFailed(String message, String trace) {
                        print("exit failed: " + message);
                    }
                });
        // Both calls come after the content view and the notifiers are in place.
        ActivityAdapter.getInstance().onCreate(this);
        SdkAdapter.getInstance().init(this);
    }

    /**
     * Each button runs its action on the main thread from its click listener, and buttons appear
     * in the order they are added.
     */
    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    private static void print(String line) {
        System.out.println("[QuickSDK notifier] " + line);
    }

    /**
     * All role fields are strings, even the numeric ones: server "1", role id "1001", level "10".
     */
    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("一区");
        role.setGameRoleID("1001");
        role.setGameRoleName("勇者");
        role.setGameUserLevel("10");
        return role;
    }

    /**
     * The amount is 6. The cp order id is "cp-" plus the current millis, so two calls in the same
     * millisecond would give equal ids.
     */
    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-" + System.currentTimeMillis());
        order.setGoodsName("60钻石");
        order.setGoodsDesc("一袋钻石");
        order.setAmount(6);
        return order;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityAdapter.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityAdapter.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityAdapter.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityAdapter.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityAdapter.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityAdapter.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityAdapter.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with this activity, whatever the request code.
        ActivityAdapter.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
