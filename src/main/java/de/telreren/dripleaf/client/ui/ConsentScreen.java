/*
 * Shows a centered panel that explains background player-name lookups and offers two buttons.
 * Either button writes true or false into the mod config's backgroundScan flag, saves the config
 * and switches back to the screen given to the constructor. Each frame, extractRenderState
 * recomputes the panel and button rectangles and stores them in fields, and mouseClicked hit-tests
 * clicks against those stored values. Escape is ignored and the game is not paused while the
 * screen is open.
 */
package de.telreren.dripleaf.client.ui;

import de.telreren.dripleaf.client.ScreenUtils;
import de.telreren.dripleaf.client.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Consent screen asking the user whether to enable background profile scanning.
 * The choice is stored in the mod config before returning to the parent screen.
 */
public class ConsentScreen extends Screen {

    /**
     * Screen that is shown again after either choice is clicked.
     */
    private final Screen parentScreen;

    // Panel
    private int panelX, panelY, panelW, panelH;

    // Buttons
    private int enableBtnX, enableBtnY;
    /**
     * Written by every extractRenderState call and read by mouseClicked, so clicks are tested
     * against the last drawn layout.
     */
    private int declineBtnX, declineBtnY;

    /**
     * Both buttons plus the gap span 130 * 2 + 12 = 272 px.
     */
    private static final int BTN_W = 130;
    private static final int BTN_H = 22;
    private static final int BTN_SPACING = 12;

    public ConsentScreen(Screen parent) {
        // The title is left empty because the heading is drawn by hand inside the panel.
        super(Component.empty());
        this.parentScreen = parent;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        UITheme t = UITheme.current();

        // Background
        t.drawScreenBg(ctx, width, height);

        // Panel
        panelW = Math.min(380, width - 40);
        panelH = 230;
        // The panel width is capped at 380 but keeps a 20 px margin on each side; a 300 px wide
        // window gives panelW 260 and panelX 20.
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        t.drawPanel(ctx, panelX, panelY, panelW, panelH);

        // Title
        String title = "\u2728 Player Profiles";
        // Centered by offsetting half of the free space, (panelW - text width) / 2, from the
        // panel's left edge.
        ctx.text(font, title,
                panelX + (panelW - font.width(title)) / 2, panelY + 14,
                t.accentHover(), false);
        t.drawSectionDivider(ctx, panelX + 16, panelY + 28, panelW - 32);

        // Content text
        int textX = panelX + 18;
        int textY = panelY + 38;
        int lineH = 12;

        String[] lines = {
                "This mod can automatically look up profiles",
                "of online players on your current server.",
                "",
                "This sends player names to profiles.example in",
                "the background so profiles load instantly",
                "when you open the player list.",
                "",
                "No personal data is collected or stored.",
        };

        for (String line : lines) {
            // Empty entries draw nothing but still advance textY below, which leaves a blank 12 px
            // gap between paragraphs. The eight entries move textY from panelY + 38 to panelY +
            // 134, and the note then sits at panelY + 138.
            if (!line.isEmpty()) {
                ctx.text(font, line, textX, textY, t.textPrimary(), false);
            }
            textY += lineH;
        }

        // Small note under the text
        textY += 4;
        String note = "You can change this anytime in Settings.";
        ctx.text(font, note, textX, textY, t.textMuted(), false);

        // Buttons
        int totalBtnW = BTN_W * 2 + BTN_SPACING;
        // With the full 380 px panel, the button row starts at panelX + (380 - 272) / 2 = panelX +
        // 54.
        int btnBaseX = panelX + (panelW - totalBtnW) / 2;
        // 230 - 22 - 18 places the button tops at panelY + 190, which leaves 18 px below the
        // buttons.
        int btnY = panelY + panelH - BTN_H - 18;

        // Enable button (accent green)
        enableBtnX = btnBaseX;
        enableBtnY = btnY;
        // Hover is checked against the position just assigned, so the highlight matches the button
        // as it is drawn this frame.
        boolean hoverEnable = isHover(mouseX, mouseY, enableBtnX, enableBtnY, BTN_W, BTN_H);
        drawAccentButton(ctx, t, enableBtnX, enableBtnY, BTN_W, BTN_H, hoverEnable);

        String enableLabel = "\u2714 Enable Auto-Scan";
        ctx.text(font, enableLabel,
                enableBtnX + (BTN_W - font.width(enableLabel)) / 2, enableBtnY + 7,
                hoverEnable ? 0xFFFFFFFF : 0xFFE0FFE0, false);

        // Decline button
        declineBtnX = btnBaseX + BTN_W + BTN_SPACING;
        declineBtnY = btnY;
        boolean hoverDecline = isHover(mouseX, mouseY, declineBtnX, declineBtnY, BTN_W, BTN_H);
        t.drawButton(ctx, declineBtnX, declineBtnY, BTN_W, BTN_H, hoverDecline);

        String declineLabel = "No Thanks";
        ctx.text(font, declineLabel,
                declineBtnX + (BTN_W - font.width(declineLabel)) / 2, declineBtnY + 7,
                hoverDecline ? t.textPrimary() : t.textMuted(), false);

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /**
     * Uses fixed green colors instead of the theme, so Enable looks the same under any theme while
     * Decline uses the theme's drawButton.
     */
    private void drawAccentButton(GuiGraphicsExtractor ctx, UITheme t, int x, int y, int w, int h, boolean hover) {
        int bg = hover ? 0xCC2D8B4E : 0xAA237A3F;
        int border = hover ? 0xFF3DCC6A : 0xFF2DB950;
        LiquidGlassRenderer.fillRoundRect(ctx, x, y, w, h, 4, bg);
        LiquidGlassRenderer.drawRoundRectBorder(ctx, x, y, w, h, 4, border);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean outside) {
        // The event coordinates are truncated to int so they can be compared with the integer
        // button rectangles.
        int mx = (int) click.x();
        int my = (int) click.y();

        // Enable
        if (isHover(mx, my, enableBtnX, enableBtnY, BTN_W, BTN_H)) {
            // The config is saved before switching screens, so the choice persists even if the
            // screen is never opened again.
            ModConfig.get().backgroundScan = true;
            ModConfig.save();
            ScreenUtils.setScreen(Minecraft.getInstance(), parentScreen);
            return true;
        }

        // Decline
        if (isHover(mx, my, declineBtnX, declineBtnY, BTN_W, BTN_H)) {
            ModConfig.get().backgroundScan = false;
            ModConfig.save();
            ScreenUtils.setScreen(Minecraft.getInstance(), parentScreen);
            return true;
        }

        // Clicks outside both buttons fall through to the base Screen handling.
        return super.mouseClicked(click, outside);
    }

    private static boolean isHover(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: a button at x = 100 with width 130 accepts mx from 100 through 229,
        // and 230 already misses.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
