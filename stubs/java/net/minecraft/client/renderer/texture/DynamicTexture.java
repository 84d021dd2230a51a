package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's DynamicTexture: an image uploaded at run time, under a label.
 */
public final class DynamicTexture {

    private final Supplier<String> label;
    private final NativeImage image;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        // Nothing is uploaded here, unlike the game, which sends the image to the GPU.
        this.image = image;
    }
}
