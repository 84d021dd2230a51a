package com.mojang.blaze3d.platform;

import java.util.Map;

/**
 * Stand-in for Minecraft's InputConstants: GLFW key codes and their names.
 */
public final class InputConstants {

    public static final int KEY_K = 75;

    /** Keys whose name is not their own character; letters, digits and signs use that. */
    private static final Map<String, Integer> NAMED = Map.of(
            "SPACE", 32, "ESCAPE", 256, "ENTER", 257, "TAB", 258, "BACKSPACE", 259,
            "LEFT_CONTROL", 341, "RIGHT_CONTROL", 345);

    private InputConstants() {}

    /** A key name such as "K" or "ENTER", or its GLFW code. */
    public static Key byName(String name) {
        String upper = name.toUpperCase();
        Integer code = NAMED.get(upper);
        if (code != null) return new Key(code);
        if (upper.length() == 1) return new Key(upper.charAt(0));
        return new Key(Integer.parseInt(name));
    }

    public enum Type {
        KEYSYM;

        /**
         * A new Key on every call, where the game keeps one Key per code in a map.
         */
        public Key getOrCreate(int code) {
            return new Key(code);
        }
    }

    public record Key(int value) {

        public String displayName() {
            for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
                if (e.getValue() == value) return e.getKey();
            }
            return value > 32 && value < 97 ? String.valueOf((char) value) : "Key " + value;
        }
    }
}
