package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's Options: the one vanilla key binding the mod reads, and the key
 * bindings kept in options.txt in the game folder (the working directory), a "key_NAME:CODE" line
 * each.
 */
public final class Options {

    private static final Path FILE = Path.of("options.txt");

    public final KeyMapping keyInventory = KeyMapping.register(new KeyMapping("key.inventory",
            InputConstants.Type.KEYSYM, 69, KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"))));

    /** Binds the registered key mappings to their saved keys; the host calls it once they are all registered. */
    public void load() {
        try {
            for (String line : Files.exists(FILE) ? Files.readAllLines(FILE) : List.<String>of()) {
                int colon = line.lastIndexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                for (KeyMapping mapping : KeyMapping.all()) {
                    if (mapping.getName().equals(line.substring(4, colon))) {
                        mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(Integer.parseInt(line.substring(colon + 1))));
                    }
                }
            }
            KeyMapping.resetMapping();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : KeyMapping.all()) {
            // Saves the raw key code, where the game writes the key's name, such as
            // key.keyboard.e.
            lines.add("key_" + mapping.getName() + ":" + mapping.getKey().value());
        }
        try {
            Files.write(FILE, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
