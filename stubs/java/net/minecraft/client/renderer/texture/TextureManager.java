/*
 * Only maps ids to textures; nothing is uploaded or closed.
 */
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's TextureManager: the textures registered under their ids.
 */
public final class TextureManager {

    private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }
}
