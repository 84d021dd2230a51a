/*
 * Draws the classic look for the UITheme interface using solid ARGB rectangle fills only, shared
 * through the single INSTANCE. Raised shapes such as buttons, panels and tags get light top and
 * left edges and dark bottom and right edges. The inset search field reverses that. The colour
 * getters return the C_ constants, and each draw method combines a fill with one of the three
 * 2-pixel border helpers or a 1-pixel edge.
 */
package de.telreren.dripleaf.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ClassicTheme implements UITheme {
    public static final ClassicTheme INSTANCE = new ClassicTheme();

    private ClassicTheme() {
    }

    /**
     * Colours are 0xAARRGGBB; the F0 alpha makes the panel fill slightly see-through.
     */
    public static final int PANEL_FILL = 0xF0181818;
    public static final int PANEL_LIGHT = 0xFF5A5A5A;
    public static final int PANEL_DARK = 0xFF0A0A0A;

    public static final int BTN_FILL = 0xFF373737;
    public static final int BTN_FILL_HOVER = 0xFF3A3A5E;
    public static final int BTN_LIGHT = 0xFF777777;
    public static final int BTN_DARK = 0xFF111111;

    public static final int FIELD_FILL = 0xFF141414;
    public static final int FIELD_LIGHT = 0xFF555555;
    public static final int FIELD_DARK = 0xFF0A0A0A;

    public static final int SCROLL_TRACK_COLOR = 0xFF1C1C1C;
    public static final int SCROLL_THUMB_COLOR = 0xFF4A4A4A;
    public static final int SCROLL_THUMB_LIGHT = 0xFF888888;

    public static final int C_TEXT_PRIMARY = 0xFFE0E0E0;
    public static final int C_TEXT_SECONDARY = 0xFF999999;
    public static final int C_TEXT_MUTED = 0xFF555555;
    public static final int C_ACCENT = 0xFFFFFFFF;
    public static final int C_ACCENT_HOVER = 0xFFFFFFA0;
    public static final int C_GREEN = 0xFF55FF55;
    public static final int C_RED = 0xFFFF5555;

    @Override
    public int textPrimary() {
        return C_TEXT_PRIMARY;
    }

    @Override
    public int textSecondary() {
        return C_TEXT_SECONDARY;
    }

    @Override
    public int textMuted() {
        return C_TEXT_MUTED;
    }

    @Override
    public int accent() {
        return C_ACCENT;
    }

    @Override
    public int accentHover() {
        return C_ACCENT_HOVER;
    }

    @Override
    public int greenTint() {
        return C_GREEN;
    }

    @Override
    public int redTint() {
        return C_RED;
    }

    /**
     * Draws a 2-pixel bevel. With w=20 and h=10, the pieces are: top x 0-20, y 0-2; left x 0-2, y
     * 2-10; right x 18-20, y 0-10; bottom x 2-18, y 8-10. The right strip is drawn after the top
     * one, so the top-right corner ends up dark, and the bottom-left corner stays light.
     */
    private static void raisedBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + 2, BTN_LIGHT);
        ctx.fill(x, y + 2, x + 2, y + h, BTN_LIGHT);
        ctx.fill(x + w - 2, y, x + w, y + h, BTN_DARK);
        ctx.fill(x + 2, y + h - 2, x + w - 2, y + h, BTN_DARK);
    }

    /**
     * Same geometry as raisedBorder, using the panel edge colours.
     */
    private static void panelBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + 2, PANEL_LIGHT);
        ctx.fill(x, y + 2, x + 2, y + h, PANEL_LIGHT);
        ctx.fill(x + w - 2, y, x + w, y + h, PANEL_DARK);
        ctx.fill(x + 2, y + h - 2, x + w - 2, y + h, PANEL_DARK);
    }

    /**
     * Dark top and left with light bottom and right make the area look sunken, the reverse of
     * raisedBorder.
     */
    private static void insetBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + 2, PANEL_DARK);
        ctx.fill(x, y + 2, x + 2, y + h, PANEL_DARK);
        ctx.fill(x + w - 2, y, x + w, y + h, FIELD_LIGHT);
        ctx.fill(x + 2, y + h - 2, x + w - 2, y + h, FIELD_LIGHT);
    }

    @Override
    public void drawScreenBg(GuiGraphicsExtractor ctx, int w, int h) {
        // The C8 alpha leaves the world behind the screen partly visible.
        ctx.fill(0, 0, w, h, 0xC8101010);
    }

    @Override
    public void drawPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, PANEL_FILL);
        panelBorder(ctx, x, y, w, h);
    }

    @Override
    public void drawItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover, boolean proxy) {
        // proxy wins over hover when choosing the fill.
        int fill = proxy ? 0xFF3A3A5A : (hover ? 0xFF313150 : 0xFF252525);
        ctx.fill(x, y, x + w, y + h, fill);
        // Unlike drawPlayerBoxBg, the 1-pixel bevel is drawn only when the item is hovered or
        // marked proxy.
        if (hover || proxy) {
            ctx.fill(x, y, x + w, y + 1, BTN_LIGHT);
            ctx.fill(x, y, x + 1, y + h, BTN_LIGHT);
            ctx.fill(x + w - 1, y, x + w, y + h, BTN_DARK);
            ctx.fill(x, y + h - 1, x + w, y + h, BTN_DARK);
        }
    }

    @Override
    public void drawPlayerBoxBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        int fill = hover ? 0xFF313150 : 0xFF252525;
        ctx.fill(x, y, x + w, y + h, fill);
        ctx.fill(x, y, x + w, y + 1, BTN_LIGHT);
        ctx.fill(x, y, x + 1, y + h, BTN_LIGHT);
        ctx.fill(x + w - 1, y, x + w, y + h, BTN_DARK);
        ctx.fill(x, y + h - 1, x + w, y + h, BTN_DARK);
    }

    @Override
    public void drawButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        int fill = hover ? BTN_FILL_HOVER : BTN_FILL;
        ctx.fill(x, y, x + w, y + h, fill);
        raisedBorder(ctx, x, y, w, h);
    }

    /**
     * Small buttons look identical to normal buttons in this theme.
     */
    @Override
    public void drawSmallButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        drawButton(ctx, x, y, w, h, hover);
    }

    @Override
    public void drawSearchBar(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean active, boolean hover) {
        ctx.fill(x, y, x + w, y + h, FIELD_FILL);
        insetBorder(ctx, x, y, w, h);
        // Focus is shown as a 1-pixel light line just inside the top inset edge.
        if (active)
            ctx.fill(x + 2, y + 2, x + w - 2, y + 3, PANEL_LIGHT);
    }

    @Override
    public void drawSearchButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        drawButton(ctx, x, y, w, h, hover);
    }

    @Override
    public void drawSectionDivider(GuiGraphicsExtractor ctx, int x, int y, int w) {
        // A dark line above a light line gives a 2-pixel groove.
        ctx.fill(x, y, x + w, y + 1, PANEL_DARK);
        ctx.fill(x, y + 1, x + w, y + 2, PANEL_LIGHT);
    }

    @Override
    public void drawScrollTrack(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, SCROLL_TRACK_COLOR);
        // Only the top and left edges get a dark line, so the track looks recessed.
        ctx.fill(x, y, x + w, y + 1, BTN_DARK);
        ctx.fill(x, y, x + 1, y + h, BTN_DARK);
    }

    @Override
    public void drawScrollThumb(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, SCROLL_THUMB_COLOR);
        ctx.fill(x, y, x + w, y + 1, SCROLL_THUMB_LIGHT);
        ctx.fill(x, y, x + 1, y + h, SCROLL_THUMB_LIGHT);
    }

    @Override
    public void drawTag(GuiGraphicsExtractor ctx, Font font, int x, int y, String text,
            int color) {
        // Tag width is the text width plus 3 pixels of padding on each side, and the height is
        // fixed at 12: text 20 pixels wide gives a 26x12 tag with the text at x+3, y+2.
        int tw = font.width(text);
        int pw = tw + 6;
        int ph = 12;
        ctx.fill(x, y, x + pw, y + ph, BTN_FILL);
        raisedBorder(ctx, x, y, pw, ph);
        ctx.text(font, text, x + 3, y + 2, color, false);
    }

    @Override
    public void drawHistoryItemBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean isCurrent) {
        // The current entry gets a bluish fill and a blue top and left edge; the others use the
        // normal light edge.
        int fill = isCurrent ? 0xFF1E2A38 : 0xFF222222;
        ctx.fill(x, y, x + w, y + h, fill);
        int topColor = isCurrent ? 0xFF4488AA : BTN_LIGHT;
        ctx.fill(x, y, x + w, y + 1, topColor);
        ctx.fill(x, y, x + 1, y + h, topColor);
        ctx.fill(x + w - 1, y, x + w, y + h, BTN_DARK);
        ctx.fill(x, y + h - 1, x + w, y + h, BTN_DARK);
    }

    @Override
    public void drawPlaceholderBox(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, 0xFF2A2A2A);
        // Only the top and left edges are drawn, unlike the full bevel of other boxes.
        ctx.fill(x, y, x + w, y + 1, BTN_LIGHT);
        ctx.fill(x, y, x + 1, y + h, BTN_LIGHT);
    }

    @Override
    public void drawSkinPanelBg(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, 0xFF181818);
        panelBorder(ctx, x, y, w, h);
    }

    @Override
    public void drawOnlineDot(GuiGraphicsExtractor ctx, int x, int y, int size) {
        // Two overlapping rectangles, one inset horizontally and one vertically, leave the four
        // corner pixels empty so the square looks rounded: with size 6, x+1 to x+5 spans the full
        // height and y+1 to y+5 spans the full width.
        ctx.fill(x + 1, y, x + size - 1, y + size, C_GREEN);
        ctx.fill(x, y + 1, x + size, y + size - 1, C_GREEN);
    }

    @Override
    public void drawCloseButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, boolean hover) {
        // Hover turns the close button red, otherwise it uses the normal button fill.
        int fill = hover ? 0xFF5A1A1A : BTN_FILL;
        ctx.fill(x, y, x + w, y + h, fill);
        raisedBorder(ctx, x, y, w, h);
    }
}
