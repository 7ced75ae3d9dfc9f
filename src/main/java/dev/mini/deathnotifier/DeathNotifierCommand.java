/*
 * Registers the client-side /deathnotifier command with three subcommands. setwebhook writes a URL
 * into the properties file and reloads the config, status reports whether a usable URL is set, and
 * test sends a sample notification on a new thread. Replies go back to the player as chat text.
 * saveWebhookUrl merges into any existing file, so keys such as display_name survive a URL change.
 */
package dev.mini.deathnotifier;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

public class DeathNotifierCommand {

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {

            dispatcher.register(
                ClientCommandManager.literal("deathnotifier")

                    .then(ClientCommandManager.literal("setwebhook")
                        .then(ClientCommandManager.argument("url", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                String url = StringArgumentType.getString(ctx, "url");
                                var player = ctx.getSource().getPlayer();

                                // Both callbacks just echo the text to the player, and the command
                                // returns 1 either way.
                                saveWebhookUrl(url,
                                    ok -> player.method_7353(class_2561.method_43470(ok), false),
                                    err -> player.method_7353(class_2561.method_43470(err), false)
                                );
                                return 1;
                            }))
                    )

                    .then(ClientCommandManager.literal("status")
                        .executes(ctx -> {
                            String url = DeathNotifierConfig.getWebhookUrl();
                            // The URL counts as set only when it is non-blank and not the
                            // placeholder "YOUR_WEBHOOK_URL_HERE", the same test used on join.
                            boolean set = url != null && !url.isBlank() && !url.equals("YOUR_WEBHOOK_URL_HERE");
                            String msg = set
                                ? "§6[DeathNotifier] §aWebhook set: " + url.substring(0, Math.min(50, url.length()))
                                : "§6[DeathNotifier] §cNo webhook configured. Use /deathnotifier setwebhook <url>";
                            ctx.getSource().getPlayer().method_7353(class_2561.method_43470(msg), false);
                            return 1;
                        })
                    )

                    .then(ClientCommandManager.literal("test")
                        .executes(ctx -> {
                            ctx.getSource().getPlayer().method_7353(class_2561.method_43470("§6[DeathNotifier] §fSending test notification..."), false);
                            String playerName = ctx.getSource().getPlayer().method_5477().getString();
                            String configName = DeathNotifierConfig.getDisplayName();
                            String displayName = (configName != null && !configName.isBlank()) ? configName : playerName;
                            // Send off the client thread
                            new Thread(() -> DiscordWebhook.sendDeathNotification(
                                displayName,
                                playerName,
                                playerName + " was slain by a Test (this is a test notification)",
                                "Test"
                            )).start();
                            return 1;
                        }))
            );
        });
    }

    private static void saveWebhookUrl(String url, Consumer<String> onSuccess, Consumer<String> onError) {
        try {
            // This is the same file DeathNotifierConfig reads, so the reload below picks up what
            // was just written.
            Path configPath = FabricLoader.getInstance().getConfigDir().resolve("death-notifier.properties");

            java.util.Properties props = new java.util.Properties();
            // Loading the existing properties first keeps every other key. Without it, store would
            // rewrite the file holding only webhook_url.
            if (Files.exists(configPath)) {
                try (java.io.FileInputStream fis = new java.io.FileInputStream(configPath.toFile())) {
                    props.load(fis);
                }
            }

            props.setProperty("webhook_url", url);

            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(configPath.toFile())) {
                // store rewrites the whole file with its own header, so comments in the old file
                // are lost.
                props.store(fos, "Death Notifier Config");
            }

            // Reloading replaces the in-memory Properties, so getWebhookUrl sees the new value at
            // once.
            DeathNotifierConfig.load();
            onSuccess.accept("§6[DeathNotifier] §aWebhook saved! Run /deathnotifier test to verify.");
        } catch (IOException e) {
            // Only an IOException is caught, and its message goes to the error callback.
            onError.accept("§6[DeathNotifier] §cFailed to save: " + e.getMessage());
        }
    }
}
