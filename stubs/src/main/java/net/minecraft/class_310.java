// Stand-in for Minecraft's game client (intermediary class_310): the player and the world it is in.
package net.minecraft;

public class class_310 {

    /** The player, or null outside a world. */
    public class_746 field_1724;
    private final class_642 server;

    public class_310(class_746 player, class_642 server) {
        this.field_1724 = player;
        this.server = server;
    }

    /** The current server's entry, or null. */
    public class_642 method_1558() {
        return server;
    }

    /** True in a singleplayer world. */
    public boolean method_1496() {
        return field_1724 != null && server == null;
    }
}
