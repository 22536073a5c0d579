/*
 * Checks two SDK pieces under Robolectric with no server running. Option.getOption must parse a
 * configuration asset into its fields and reject bad input with the asserted exception type and
 * message. XTApiLifecycle.bind must forward lifecycle events only for the activity it was bound
 * to.
 */
package com.ixtalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.lifecycle.XTApiLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void optionIsReadFromAssetsAndChecked() {
        Option option = Option.getOption("option.json");
        assertEquals("1001", option.getGameId());
        assertEquals("MyGame", option.getGameName());
        assertEquals("http://127.0.0.1:8731", option.getIpAddress());
        assertTrue(option.isDebug());

        // Each of the four bad assets fails with the asserted exception type and message.
        // option_broken.json and absent.json give the same NullPointerException message, so an
        // incomplete file and a missing one cannot be told apart by message alone.
        assertEquals("初始化SDK时缺少accessKey值!",
                assertThrows(NullPointerException.class, () -> Option.getOption("option_no_key.json")).getMessage());
        assertEquals("配置文件格式不正确!",
                assertThrows(IllegalArgumentException.class, () -> Option.getOption("option.txt")).getMessage());
        assertEquals("缺少配置参数，请完善配置文件!",
                assertThrows(NullPointerException.class, () -> Option.getOption("option_broken.json")).getMessage());
        assertEquals("缺少配置参数，请完善配置文件!",
                assertThrows(NullPointerException.class, () -> Option.getOption("absent.json")).getMessage());
    }

    @Test
    public void lifecycleForwardsOnlyItsOwnActivity() {
        ActivityController<Activity> own = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        final List<Activity> destroyed = new ArrayList<>();
        XTApiLifecycle.bind(own.get()).setOnCallback(new XTApiLifecycle.OnLifecycleCallbacks() {
            @Override
            protected void onDestroy(Activity activity) {
                destroyed.add(activity);
            }
        });
        // The unbound activity is torn down first. If a callback leaked across activities, the
        // list would be non-empty before the bound activity is destroyed.
        other.pause().stop().destroy();
        assertTrue(destroyed.isEmpty());
        own.pause().stop().destroy();
        assertEquals(1, destroyed.size());
        assertEquals(own.get(), destroyed.get(0));
    }
}
