// Stand-in for Minecraft's server list entry (intermediary class_642).
package net.minecraft;

public class class_642 {

    /** The server's name. */
    public final String field_3761;

    public class_642(String name) {
        this.field_3761 = name;
    }
}
