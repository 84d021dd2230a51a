package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's Options: the one vanilla key binding the mod reads.
 */
public final class Options {

    public final KeyMapping keyInventory = KeyMapping.register(new KeyMapping("key.inventory",
            InputConstants.Type.KEYSYM, 69, KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"))));
}
