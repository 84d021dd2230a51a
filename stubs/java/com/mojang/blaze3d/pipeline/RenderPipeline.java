package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Blaze3D's RenderPipeline: only passed through to blit, nothing is rendered here.
 */
public final class RenderPipeline {
}
