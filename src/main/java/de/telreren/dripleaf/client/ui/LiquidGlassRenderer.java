package de.telreren.dripleaf.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Drawing helpers behind the Modern theme: rounded shapes, the frosted-glass panel, tags and
 * textures, all built from plain fills and blits.
 */
public final class LiquidGlassRenderer {

    private LiquidGlassRenderer() {}

    // ── shapes ───────────────────────────────────────────────────────────────

    public static void fillRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int color) {
        ctx.fill(x, y, x + w, y + h, color);
    }

    /**
     * The corner rows are filled one by one, inset along the arc, and the middle in one piece. The
     * colours are mostly translucent, so no pixel may be filled twice.
     */
    public static void fillRoundRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int color) {
        // From here on 2 * r never exceeds the shorter side, so the top and bottom corner rows
        // never overlap.
        int r = clampRadius(w, h, radius);
        for (int i = 0; i < r; i++) {
            // Top row i and bottom row h - 1 - i get the same inset. With r = 6, row 0 is inset 4
            // and row 5 is inset 0.
            int in = inset(i, r);
            ctx.fill(x + in, y + i, x + w - in, y + i + 1, color);
            ctx.fill(x + in, y + h - 1 - i, x + w - in, y + h - i, color);
        }
        // Strictly greater: when h == 2 * r the corner rows already cover every row, and a middle
        // fill would be empty.
        if (h > 2 * r) ctx.fill(x, y + r, x + w, y + h - r, color);
    }

    /**
     * One-pixel outline of the fillRoundRect shape: the top and bottom rows, then in each corner
     * row the pixels from the arc to where the row nearer the edge starts, then the straight sides.
     */
    public static void drawRoundRectBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius, int color) {
        int r = clampRadius(w, h, radius);
        // The top and bottom rows start at the row-0 inset. Everything between them is left for
        // the fill to show through.
        int top = inset(0, r);
        ctx.fill(x + top, y, x + w - top, y + 1, color);
        // When h is 1 the bottom row is the top row, and filling it twice would darken the
        // translucent colour.
        if (h > 1) ctx.fill(x + top, y + h - 1, x + w - top, y + h, color);
        for (int i = 1; i < r; i++) {
            int in = inset(i, r);
            // At least the arc pixel itself, so steep parts of the arc stay closed.
            int run = Math.max(inset(i - 1, r), in + 1) - in;
            // Since i < r <= h / 2, these two rows are always distinct.
            for (int row : new int[] {y + i, y + h - 1 - i}) {
                ctx.fill(x + in, row, x + in + run, row + 1, color);
                ctx.fill(x + w - in - run, row, x + w - in, row + 1, color);
            }
        }
        // With r = 0 the top and bottom rows are still drawn, so the sides start one row in.
        int side = Math.max(r, 1);
        // The sides are drawn only if a row is left between the top and bottom runs. They never
        // overdraw those runs.
        if (h > 2 * side) {
            ctx.fill(x, y + side, x + 1, y + h - side, color);
            // A one-column box has one side only, so it is not filled twice.
            if (w > 1) ctx.fill(x + w - 1, y + side, x + w, y + h - side, color);
        }
    }

    public static void fillCircle(GuiGraphicsExtractor ctx, int x, int y, int size, int color) {
        // Odd sizes round the radius down: size 7 gives radius 3.
        fillRoundRect(ctx, x, y, size, size, size / 2, color);
    }

    /** Frosted glass: a translucent body, a faint lighter band along the top and a light rim. */
    public static void drawGlassPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int radius) {
        int r = clampRadius(w, h, radius);
        fillRoundRect(ctx, x, y, w, h, r, 0x1AFFFFFF);
        // The band stays between the corners, so it never spills past the rounded edge.
        fillRect(ctx, x + r, y + 1, w - 2 * r, Math.min(r, h - 2), 0x1AFFFFFF);
        drawRoundRectBorder(ctx, x, y, w, h, r, 0x33FFFFFF);
    }

    /** A pill tinted with the text colour, 12 high and 8 px wider than the text. */
    public static void drawTag(GuiGraphicsExtractor ctx, Font font, int x, int y, String text, int color) {
        // The text's RGB is kept, and its alpha is replaced by 0x33. Height 12 with radius 6 makes
        // round ends once the pill is at least 12 wide.
        fillRoundRect(ctx, x, y, font.width(text) + 8, 12, 6, (color & 0x00FFFFFF) | 0x33000000);
        ctx.text(font, text, x + 4, y + 2, color, false);
    }

    // ── textures ─────────────────────────────────────────────────────────────

    public static void drawTexture(GuiGraphicsExtractor ctx, Identifier id, int x, int y, int w, int h) {
        // The whole w x h texture is drawn at its own size, starting at 0, 0.
        ctx.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0, 0, w, h, w, h);
    }

    /** The regionW x regionH area at u, v of a texW x texH texture, scaled into w x h. */
    public static void drawScaledTextureRegion(GuiGraphicsExtractor ctx, Identifier id, int x, int y, int w, int h,
                                               float u, float v, int regionW, int regionH, int texW, int texH) {
        ctx.blit(RenderPipelines.GUI_TEXTURED, id, x, y, u, v, w, h, regionW, regionH, texW, texH);
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    /** Held to half the shorter side, so the top and bottom corners never meet. */
    private static int clampRadius(int w, int h, int radius) {
        // A negative radius becomes 0, which gives square corners.
        return Math.max(0, Math.min(radius, Math.min(w, h) / 2));
    }

    /** How far corner row i (0 at the edge) starts inside the box, measured at the pixel's centre. */
    private static int inset(int i, int r) {
        // dy is the vertical distance from the arc's centre to this row's pixel centre.
        double dy = r - i - 0.5;
        return r - (int) Math.round(Math.sqrt(r * r - dy * dy));
    }
}
