package com.ixtalor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.db.OptionManager;

import java.util.Properties;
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
