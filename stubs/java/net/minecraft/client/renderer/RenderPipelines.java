package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * Stand-in for Minecraft's RenderPipelines: the one pipeline the mod draws GUI textures with.
 */
public final class RenderPipelines {

    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();

    private RenderPipelines() {}
}
