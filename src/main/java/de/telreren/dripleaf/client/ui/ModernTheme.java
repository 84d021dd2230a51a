/*
 * Supplies fixed ARGB colors for text, accent and status tints, and implements every drawing hook
 * of the theme by delegating to LiquidGlassRenderer. Callers pass all geometry. Hover, active,
 * proxy or current flags only swap fill alpha, border color or whether a border is drawn at all.
 * The accent 0xFF5EADF7 and its lighter hover shade 0xFF82C1FA recur as literal border colors
 * rather than calls to accent(). The class holds no state, so its single instance can be shared.
 */
package de.telreren.dripleaf.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Modern theme: glass morphism look with blue accent.
 */
public class ModernTheme implements UITheme {

    /**
     * Shared instance; the private constructor prevents any other instance from being created.
     */
    public static final ModernTheme INSTANCE = new ModernTheme();

    private ModernTheme() {}

    // Text
    @Override public int textPrimary()   { return 0xFFEEEEFF; }
    /**
     * Values are ARGB with alpha in the top byte, so FF means fully opaque.
     */
    @Override public int textSecondary() { return 0xFFAAAACC; }
    @Override public int textMuted()     { return 0xFF7777AA; }

    // Accent
    @Override public int accent()      { return 0xFF5EADF7; }
    /**
     * A lighter shade of the accent, also used by the consent screen for its title.
     */
    @Override public int accentHover() { return 0xFF82C1FA; }

    // Status tints
    @Override public int greenTint() { return 0xFF6BFF9E; }
    @Override public int redTint()   { return 0xFFFF6B6B; }

    // === Draw ===

    @Override
    public void drawScreenBg(GuiGraphicsExtractor ctx, int w, int h) {
        // Dim the whole screen
        ctx.fill(0, 0, w, h, 0xBB000000);
    }

    @Override
    public void drawPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        // Radius 14 is the largest corner radius this theme uses.
        LiquidGlassRenderer.drawGlassPanel(ctx, x, y, w, h, 14);
    }

    @Override
    public void drawItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover, boolean proxy) {
        // Proxy outranks hover: a hovered proxy item gets the stronger 0x66 fill but no border, a
        // hovered plain item gets a 0x44 fill plus an accent border, and anything else gets a
        // faint 0x1A white fill.
        int bg = proxy ? 0x66AADDFF :
                hover ? 0x44AADDFF :
                        0x1AFFFFFF;
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 4, bg);
        if (hover && !proxy) LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 4, 0xFF5EADF7);
    }

    @Override
    public void drawPlayerBoxBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        // Same scheme as drawItemBg without the proxy case, with a rounder radius of 6.
        int bg = hover ? 0x44AADDFF : 0x1AFFFFFF;
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 6, bg);
        if (hover) LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 6, 0xFF5EADF7);
    }

    @Override
    public void drawButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        // On hover the fill alpha rises from 0x22 to 0x44 and the border moves from the accent to
        // its hover shade.
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 6, hover ? 0x44AADDFF : 0x22AADDFF);
        LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 6, hover ? 0xFF82C1FA : 0xFF5EADF7);
    }

    @Override
    public void drawSmallButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        // Smaller radius of 4 and a subtler 0x33 hover fill than drawButton.
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 4, hover ? 0x33AADDFF : 0x22AADDFF);
        LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 4, hover ? 0xFF82C1FA : 0xFF5EADF7);
    }

    @Override
    public void drawSearchBar(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean active, boolean hover) {
        // Active outranks hover, so a focused bar keeps the accent border even under the mouse;
        // otherwise hover gives a 0x55 white border and idle gives 0x33.
        int borderColor = active ? 0xFF5EADF7 :
                hover ? 0x55FFFFFF :
                        0x33FFFFFF;
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 8, 0x33000000);
        LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 8, borderColor);
    }

    @Override
    public void drawSearchButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        // Fill only; unlike the other buttons, this one has no border.
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 5, hover ? 0x44AADDFF : 0x22AADDFF);
    }

    @Override
    public void drawSectionDivider(GuiGraphicsExtractor ctx, int x, int y, int w) {
        // A 1 px high strip spanning width w.
        LiquidGlassRenderer.fillRect(ctx, x, y, w, 1, 0x66FFFFFF);
    }

    @Override
    public void drawScrollTrack(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 3, 0x22FFFFFF);
    }

    @Override
    public void drawScrollThumb(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        // An opaque accent thumb drawn over the faint 0x22 track.
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 3, 0xFF5EADF7);
    }

    @Override
    public void drawTag(GuiGraphicsExtractor ctx, Font font, int x, int y, String text, int color) {
        LiquidGlassRenderer.drawTag(ctx, font, x, y, text, color);
    }

    @Override
    public void drawHistoryItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean isCurrent) {
        // Only the current entry gets the highlight fill and the accent border.
        int bg = isCurrent ? 0x33AADDFF : 0x1AFFFFFF;
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 6, bg);
        if (isCurrent) LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 6, 0xFF5EADF7);
    }

    @Override
    public void drawPlaceholderBox(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 4, 0x44FFFFFF);
    }

    @Override
    public void drawSkinPanelBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        // Slight overlay only - just enough for the rounded corners to be visible
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 6, 0x55000000);
    }

    @Override
    public void drawOnlineDot(GuiGraphicsExtractor ctx, int x, int y, int size) {
        // Uses the same green as greenTint().
        LiquidGlassRenderer.fillCircle(ctx, x, y, size, 0xFF6BFF9E);
    }

    @Override
    public void drawCloseButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        int bg = hover ? 0xAAFF3333 : 0x22FF6666;
        // A radius of w / 2 rounds a square into a circle; for example, 16 x 16 gives radius 8.
        // Hover switches from a faint 0x22 red fill to a strong 0xAA red fill and adds a border.
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, w / 2, bg);
        if (hover) LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, w / 2, 0xCCFF4444);
    }
}
