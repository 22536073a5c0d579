/*
 * Plays one full session of GameActivity under Robolectric against a local PlatformServer built
 * from stubs/server/platform.properties. The play test taps the game's buttons through press. It
 * then waits for each SDK screen, either by fragment tag through shown or as a newly started
 * activity through started, and taps that screen's controls by resource id name. print and collect
 * write out the visible texts of every screen reached. The server is stopped in finally, so it is
 * released even when a step throws.
 */
package example;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.goods.GamePropsBuyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import stub.server.PlatformServer;

/**
 * Starts the platform server stand-in and runs the example game under Robolectric, playing the
 * player: it taps the game's buttons and answers what the SDK shows, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Writes the tag and then every visible non-empty text under root, in tree order; for example,
     * two TextViews "A" and "B" give "[SDK shows] tag: | A | B".
     */
    private static void print(String what, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[SDK shows] " + what + ":" + texts);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree, and
     * empty TextViews add nothing. The loop re-checks instanceof on each pass, so a leaf view runs
     * zero iterations.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Gets the root view of the dialog fragment shown under tag through TestSupport.dialog, prints
     * its texts and returns the root so the caller can look up its controls.
     */
    private static View shown(Activity activity, String tag) throws InterruptedException {
        View root = dialog(activity.getFragmentManager(), tag);
        print(tag, root);
        return root;
    }

    /**
     * Collects the views in the game window whose text matches button and taps the first one; when
     * nothing matches, get(0) throws IndexOutOfBoundsException.
     */
    private static void press(Activity game, String button) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        System.out.println("[player] taps " + button);
        tap(found.get(0));
    }

    /**
     * Waits until the application shadow has a queued started activity, then takes that intent off
     * the queue and builds the activity with setup. Because the queue is consumed in order, any
     * older leftover intent would be taken first, which is why play clears the queue after the
     * permission prompt.
     */
    private static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    @Test
    public void play() throws Exception {
        // The settings file is read as UTF-8 and handed whole to PlatformServer.
        Properties settings = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server/platform.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        PlatformServer server = new PlatformServer(settings);
        System.out.println("[server] platform server stand-in on " + server.address());
        try {
            // setup runs GameActivity.onCreate, which registers the notifiers and calls
            // SdkAdapter.init before any button is pressed.
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            press(game, "登录");
            tap(view(shown(game, "PermissionsPromptDialog"), "permissions_prompt_confirm"));
            // The system's permission request started here is not one of the SDK's screens.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            View login = shown(game, "LoginDialog");
            type(login, "login_account", "demo");
            type(login, "login_password", "demo123");
            tap(view(login, "login_submit"));
            View list = shown(game, "SecondaryAccountListDialog");
            // Picks the first row of the secondary account list before submitting; both controls
            // are found in the same dialog root.
            tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
            tap(view(list, "xt_tv_submit"));
            // After the account is chosen, the SDK shows AntiAddictionAlertDialog as an activity,
            // not as a fragment, so it is caught with started; the test dismisses it with its
            // cancel control.
            AntiAddictionAlertDialog realName = started(AntiAddictionAlertDialog.class);
            tap(realName.findViewById("anti_addiction_alert_cancel"));

            press(game, "角色");
            // The role step is checked on the server side: the test waits until user demo, the
            // account typed at login, has a stored role_name.
            TestSupport.waitFor(() -> server.users.get("demo").role.containsKey("role_name"));
            System.out.println("[server] role stored: " + server.users.get("demo").role.get("role_name"));

            press(game, "支付");
            // The pay button opens GamePropsBuyActivity. Paying from it then shows a method
            // selector and a completion alert, each answered in turn.
            GamePropsBuyActivity buy = started(GamePropsBuyActivity.class);
            tap(buy.findViewById("props_buy_pay"));
            tap(view(shown(buy, "PayMethodSelectorDialog"), "pay_method_confirm"));
            tap(view(shown(buy, "PayCompletedAlertDialog"), "pay_completed_button"));

            press(game, "注销");
            press(game, "退出");
            // The exit button shows MsgAlertDialog on the game activity; confirming it finishes
            // the session.
            tap(view(shown(game, "MsgAlertDialog"), "msg_alert_confirm"));
        } finally {
            server.stop();
        }
    }
}
