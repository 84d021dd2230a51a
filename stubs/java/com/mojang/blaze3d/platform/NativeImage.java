package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's NativeImage: decodes the image with javax.imageio and keeps its size.
 */
public final class NativeImage {

    private final int width;
    private final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        // ImageIO answers null for bytes no reader understands; the game throws for them.
        if (image == null) throw new IOException("Bad image data");
        return new NativeImage(image.getWidth(), image.getHeight());
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
