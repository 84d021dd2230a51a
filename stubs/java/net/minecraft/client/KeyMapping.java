package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's KeyMapping: a named action bound to a key, counting its presses.
 */
public class KeyMapping {

    /** The client's key mappings, and the lookup from a key to the mapping bound to it. */
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<Integer, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        // The category is not kept, unlike the game's KeyMapping.
        this.key = type.getOrCreate(keyCode);
    }

    /** Adds a mapping to the client's; the host side of registering one. */
    public static KeyMapping register(KeyMapping mapping) {
        ALL.add(mapping);
        resetMapping();
        return mapping;
    }

    /** The client's key mappings, in the order they were registered. */
    static List<KeyMapping> all() {
        return ALL;
    }

    /** Counts a press of the key for the mapping bound to it, as the game's key handler does. */
    public static void click(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key.value());
        if (mapping != null) mapping.clickCount++;
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL) MAP.put(mapping.key.value(), mapping);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    String getName() {
        return name;
    }

    InputConstants.Key getKey() {
        return key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key.displayName());
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(KeyEvent input) {
        return input.key() == key.value();
    }

    public record Category(Identifier id) {

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
