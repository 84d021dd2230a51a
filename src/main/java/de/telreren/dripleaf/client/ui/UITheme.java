/*
 * Declares the colours and drawing calls that screens use, so their layout code stays the same
 * while the look depends on the chosen theme. Screens call current() each frame and draw through
 * the object it returns; because current() reads ModConfig on every call, a theme saved in the
 * settings screen shows on the next frame without reopening anything. Colours are ints passed
 * straight to text drawing, and every draw call gets the GuiGraphicsExtractor of the frame being
 * built.
 */
package de.telreren.dripleaf.client.ui;

import de.telreren.dripleaf.client.config.ModConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Abstraction over the two visual themes (Modern / Classic).
 * The active theme is obtained through {@link #current()}.
 */
public interface UITheme {

    // ── Colors ───────────────────────────────────────────────────────────────

    int textPrimary();
    int textSecondary();
    int textMuted();
    int accent();
    int accentHover();
    int greenTint();
    int redTint();

    // ── Background & Panels ──────────────────────────────────────────────────

    void drawScreenBg(GuiGraphicsExtractor ctx, int screenW, int screenH);
    void drawPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h);

    // ── Player list items ────────────────────────────────────────────────────

    void drawItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                    boolean hovered, boolean proxy);
    void drawPlayerBoxBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                         boolean hovered);

    // ── Buttons ──────────────────────────────────────────────────────────────

    void drawButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hovered);
    void drawSmallButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                         boolean hovered);

    // ── Search ───────────────────────────────────────────────────────────────

    void drawSearchBar(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                       boolean focused, boolean hovered);
    void drawSearchButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                          boolean hovered);

    // ── Misc ─────────────────────────────────────────────────────────────────

    void drawSectionDivider(GuiGraphicsExtractor ctx, int x, int y, int w);
    void drawScrollTrack(GuiGraphicsExtractor ctx, int x, int y, int w, int h);
    void drawScrollThumb(GuiGraphicsExtractor ctx, int x, int y, int w, int h);
    /**
     * Takes the Font, unlike the other draw calls, since it draws the given text in the given
     * colour.
     */
    void drawTag(GuiGraphicsExtractor ctx, Font font, int x, int y, String text, int color);
    void drawHistoryItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean isCurrent);
    void drawPlaceholderBox(GuiGraphicsExtractor ctx, int x, int y, int w, int h);
    void drawSkinPanelBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h);
    void drawOnlineDot(GuiGraphicsExtractor ctx, int x, int y, int size);
    void drawCloseButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hovered);

    // ── Registry ─────────────────────────────────────────────────────────────

    static UITheme current() {
        // Only CLASSIC selects the classic theme; every other value, null included, falls back to
        // the modern one. Both branches return shared INSTANCE fields, so repeated calls hand out
        // the same objects.
        return ModConfig.get().uiTheme == ModConfig.UITheme.CLASSIC
                ? ClassicTheme.INSTANCE
                : ModernTheme.INSTANCE;
    }
}
