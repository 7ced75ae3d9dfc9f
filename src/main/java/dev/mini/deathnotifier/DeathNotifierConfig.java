/*
 * Holds the mod's settings in a static Properties read from death-notifier.properties in the
 * loader's config folder. load first seeds the file from a bundled resource of the same name when
 * it is missing, then reads it. The getters return trimmed values, with an empty string as the
 * default.
 */
package dev.mini.deathnotifier;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class DeathNotifierConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("death-notifier.properties");

    private static Properties props = new Properties();

    public static void load() {
        // The copy happens only when the file is absent, so an existing file is left as it is.
        if (!Files.exists(CONFIG_PATH)) {
            try (InputStream in = DeathNotifierConfig.class.getResourceAsStream("/death-notifier.properties")) {
                if (in != null) {
                    Files.copy(in, CONFIG_PATH);
                }
            } catch (IOException e) {
                DeathNotifierMod.LOGGER.error("[DeathNotifier] Failed to create default config", e);
            }
        }
        try (java.io.FileInputStream fis = new java.io.FileInputStream(CONFIG_PATH.toFile())) {
            // Each load makes a fresh Properties, so keys removed from the file disappear. If the
            // file cannot be opened, the previous object stays in use.
            props = new Properties();
            props.load(fis);
        } catch (IOException e) {
            DeathNotifierMod.LOGGER.error("[DeathNotifier] Failed to load config", e);
        }
    }

    public static String getWebhookUrl() {
        // A missing key yields "", so this never returns null.
        return props.getProperty("webhook_url", "").trim();
    }

    public static String getDisplayName() {
        return props.getProperty("display_name", "").trim();
    }

    public static String getMessagePrefix() {
        return props.getProperty("message_prefix", "").trim();
    }
}
