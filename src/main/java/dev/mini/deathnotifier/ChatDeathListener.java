/*
 * Keeps the most recent death-looking message text in two shared volatile fields so the death
 * handler can attach it to a notification. Text arrives from onDeathScreen or from the game and
 * chat receive hooks that register installs, which pass it through a keyword filter.
 * getLastDeathMessage hands the text out only while it is fresh, and clear resets both fields once
 * it has been used.
 */
package dev.mini.deathnotifier;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

public class ChatDeathListener {

    private static volatile String lastDeathMessage = null;
    private static volatile long lastDeathTime = 0;

    /**
     * Unlike the chat path, a death screen message always overwrites the stored one, with no
     * two-second guard.
     */
    public static void onDeathScreen(String message) {
        if (message != null && !message.isBlank()) {
            lastDeathMessage = message;
            lastDeathTime = System.currentTimeMillis();
            DeathNotifierMod.LOGGER.info("[DeathNotifier] Death screen message captured: " + message);
        }
    }

    public static void register() {
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay game messages are skipped, and only non-overlay ones are checked.
            if (!overlay) {
                checkForDeathMessage(message.getString());
            }
        });
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            checkForDeathMessage(message.getString());
        });
    }

    private static void checkForDeathMessage(String message) {
        if (message == null || message.isBlank()) return;
        String lower = message.toLowerCase();

        // Matching is a plain substring test on the lowercased text, so " was " alone accepts any
        // message containing that word.
        boolean looksLikeDeath = lower.contains(" was ")
            || lower.contains(" died")
            || lower.contains(" fell ")
            || lower.contains(" drowned")
            || lower.contains(" burned")
            || lower.contains(" blew up")
            || lower.contains(" hit the ground")
            || lower.contains(" starved")
            || lower.contains(" suffocated")
            || lower.contains(" killed by")
            || lower.contains(" slain by")
            || lower.contains(" tried to swim")
            || lower.contains(" went up in flames")
            || lower.contains(" walked into")
            || lower.contains(" withered away")
            || lower.contains(" shot by")
            || lower.contains(" fireballed");

        // Once a message is stored, later matches are ignored for 2000 ms. For example, a match at
        // t=1000 blocks others until after t=3000, so a quick run of matching lines keeps the
        // first one.
        if (looksLikeDeath && (lastDeathMessage == null || System.currentTimeMillis() - lastDeathTime > 2000)) {
            lastDeathMessage = message;
            lastDeathTime = System.currentTimeMillis();
        }
    }

    public static String getLastDeathMessage() {
        // Only return if recent (within 5 seconds)
        if (lastDeathMessage != null && (System.currentTimeMillis() - lastDeathTime) < 5000) {
            return lastDeathMessage;
        }
        return null;
    }

    public static void clear() {
        lastDeathMessage = null;
        lastDeathTime = 0;
    }
}
