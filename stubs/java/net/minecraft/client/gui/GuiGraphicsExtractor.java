package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft 26.1's GuiGraphicsExtractor. Nothing is drawn: each call is kept in
 * order, and a text or texture that lies wholly outside the scissor in force is left out, as the
 * game would clip it, so the host can print what a screen shows.
 */
public class GuiGraphicsExtractor {

    /** kind is "fill", "text" or "blit"; label is the text or the texture id. */
    public record Call(String kind, int x, int y, int w, int h, int color, String label) {}

    private final List<Call> calls = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Fills are kept even outside the scissor, which the game would clip.
        calls.add(new Call("fill", x1, y1, x2 - x1, y2 - y1, color, null));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        keepVisible(new Call("text", x, y, font.width(text), font.lineHeight, color, text));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int w, int h, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int w, int h, int regionW, int regionH, int texW, int texH) {
        keepVisible(new Call("blit", x, y, w, h, 0, texture.toString()));
    }

    public List<Call> calls() {
        return calls;
    }

    private void keepVisible(Call c) {
        int[] s = scissors.peek();
        if (s == null || (c.x() < s[2] && c.x() + c.w() > s[0] && c.y() < s[3] && c.y() + c.h() > s[1])) {
            calls.add(c);
        }
    }
}
