// Stand-in for Fabric API's client message events.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {

    /** A game message; overlay is true for an action-bar message. */
    public static final Event<Game> GAME = new Event<>();
    /** A player's chat message. */
    public static final Event<Chat> CHAT = new Event<>();

    public interface Game {
        void received(class_2561 message, boolean overlay);
    }

    public interface Chat {
        void received(class_2561 message, Object signedMessage, Object sender, Object params, Object receptionTimestamp);
    }
}
