// Stand-in for Minecraft's death screen (intermediary class_418).
package net.minecraft;

public class class_418 {

    /** The death message may be null. */
    public class_418(class_2561 message, boolean hardcore) {
    }
}
