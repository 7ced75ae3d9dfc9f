// Stand-in for Fabric API's connection events: JOIN fires when the player enters a world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>();

    public interface Join {
        void joined(Object handler, Object sender, class_310 client);
    }
}
