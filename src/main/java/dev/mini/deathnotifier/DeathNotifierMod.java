/*
 * Client entry point that logs startup, loads the config before anything reads it, then registers
 * the chat listener, tick listener and commands. A join hook checks the webhook URL on each server
 * connection and logs a warning when it is blank or still the placeholder.
 */
package dev.mini.deathnotifier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeathNotifierMod implements ClientModInitializer {

    public static final String MOD_ID = "death-notifier";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("[DeathNotifier] Mod loaded.");

        // Loading first means the getters already return file values by the time the listeners and
        // join hook run.
        DeathNotifierConfig.load();
        ChatDeathListener.register();
        DeathEventListener.register();
        DeathNotifierCommand.register();

        // This runs on every join, so a URL set during a session is reported as configured on the
        // next join.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            String url = DeathNotifierConfig.getWebhookUrl();
            if (url == null || url.isBlank() || url.equals("YOUR_WEBHOOK_URL_HERE")) {
                LOGGER.warn("[DeathNotifier] No webhook URL configured! Use /deathnotifier setwebhook <url>");
            } else {
                LOGGER.info("[DeathNotifier] Webhook configured. Death notifications active.");
            }
        });
    }
}
