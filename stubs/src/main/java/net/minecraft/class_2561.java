// Stand-in for Minecraft's text (intermediary class_2561): plain text only.
package net.minecraft;

public interface class_2561 {

    String getString();

    /** A literal text. */
    static class_2561 method_43470(String text) {
        return () -> text;
    }
}
