// Stand-in for Minecraft's client player (intermediary class_746): a name, a health and the chat,
// which prints to standard output without formatting codes.
package net.minecraft;

public class class_746 {

    private final String name;
    public float health;

    public class_746(String name, float health) {
        this.name = name;
        this.health = health;
    }

    /** Dead. */
    public boolean method_29504() {
        return health <= 0;
    }

    /** Health. */
    public float method_6032() {
        return health;
    }

    /** Name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** Shows a message in the player's chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay is ignored, unlike Minecraft's action bar.
        System.out.println("[CHAT] " + message.getString().replaceAll("§.", ""));
    }
}
