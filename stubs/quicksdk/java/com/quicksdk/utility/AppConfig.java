// Stand-in for the QuickSDK host framework: the channel settings the game ships, read from
// quicksdk_config.properties on the class path.
package com.quicksdk.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppConfig {
    private static AppConfig instance;
    private final Properties settings = new Properties();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            try (InputStream in = AppConfig.class.getResourceAsStream("/quicksdk_config.properties")) {
                if (in != null) instance.settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
        return instance;
    }

    /**
     * The setting's value, or null when the game ships none.
     */
    public String getConfigValue(String key) {
        return settings.getProperty(key);
    }

    /**
     * For the host playing the game's part: sets (or, with null, removes) a setting.
     */
    public void setConfigValue(String key, String value) {
        if (value == null) settings.remove(key);
        else settings.setProperty(key, value);
    }
}
