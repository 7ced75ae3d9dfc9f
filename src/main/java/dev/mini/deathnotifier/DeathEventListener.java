/*
 * Checks the local player at the end of every client tick and fires one notification per death,
 * using wasDead to spot the change from not dead to dead. On a death it builds the display name
 * and a world label, passes them with the recently captured message to DiscordWebhook, then clears
 * that message.
 */
package dev.mini.deathnotifier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class DeathEventListener {

    private static boolean wasDead = false;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) {
                // With no player the flag resets, so the next player starts out counted as not
                // dead.
                wasDead = false;
                return;
            }

            class_746 player = client.field_1724;
            boolean isDead = player.method_29504() || player.method_6032() <= 0;

            // Notify only once per death, on the transition from alive to dead
            if (isDead && !wasDead) {
                wasDead = true;
                handleDeath(client, player);
            }

            if (!isDead) {
                wasDead = false;
            }
        });
    }

    private static void handleDeath(class_310 client, class_746 player) {
        String playerName = player.method_5477().getString();
        String configName = DeathNotifierConfig.getDisplayName();
        // A non-blank configured display name overrides the player name, but the player name is
        // still sent as its own argument.
        String displayName = (configName != null && !configName.isBlank()) ? configName : playerName;

        // The label takes the field from method_1558() when that is non-null, else "Singleplayer"
        // when method_1496() is true, else stays "Unknown".
        String world = "Unknown";
        if (client.method_1558() != null) {
            world = client.method_1558().field_3761;
        } else if (client.method_1496()) {
            world = "Singleplayer";
        }

        DiscordWebhook.sendDeathNotification(displayName, playerName, ChatDeathListener.getLastDeathMessage(), world);
        // Clearing after sending stops this death's message from being attached to a later death.
        ChatDeathListener.clear();
    }
}
