/*
 * Draws a centred settings panel and handles its clicks and key presses, changing the UI theme,
 * the open-screen keybind and two behaviour flags. Each frame, extractRenderState recomputes every
 * button's position into fields, and mouseClicked hit-tests against those same fields, so clicks
 * use the layout of the last drawn frame. Theme and toggle changes are written to ModConfig and
 * saved at once; the next frame sees them through UITheme.current(). A rebind takes two steps: a
 * click arms rebindingKey, then the next key press or click ends it, and while it is armed ESC
 * neither closes the screen nor changes the key.
 */
package de.telreren.dripleaf.client.ui;

import com.mojang.blaze3d.platform.InputConstants;

import de.telreren.dripleaf.client.PlayerProfilesClient;
import de.telreren.dripleaf.client.ScreenUtils;
import de.telreren.dripleaf.client.config.ModConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Settings UI: theme choice (Modern / Classic), keybind rebinding and behaviour toggles.
 */
public class SettingsScreen extends Screen {

    /**
     * Screen restored by onClose, whether through the Done button or ESC.
     */
    private final Screen parent;
    /**
     * True from a click on the key button until the next key press or click; it changes the key
     * button's label, what shouldCloseOnEsc returns and how keyPressed and mouseClicked route
     * input.
     */
    private boolean rebindingKey = false;

    // panel geometry
    private int panelX, panelY, panelW, panelH;

    // theme buttons
    private int modernBtnX, modernBtnY, classicBtnX, classicBtnY;
    /**
     * BTN_H is the shared height of every button here, used for both drawing and hit tests.
     */
    private static final int THEME_BTN_W = 90, BTN_H = 20;

    // rebind key button
    private int keyBtnX, keyBtnY, keyBtnW;

    // live-filter toggle button
    private int liveFilterBtnX, liveFilterBtnY;
    /**
     * Width shared by the Live-Filter and Auto-Scan toggles, so both line up at the right edge.
     */
    private static final int TOGGLE_BTN_W = 44;

    // background-scan toggle button
    private int bgScanBtnX, bgScanBtnY;

    // done button
    private int doneBtnX, doneBtnY;
    private static final int DONE_BTN_W = 80;

    public SettingsScreen(Screen parent) {
        super(Component.empty());
        this.parent = parent;
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Don't auto-close on ESC while rebinding a key. */
    @Override
    public boolean shouldCloseOnEsc() {
        return !rebindingKey;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        UITheme t = UITheme.current();
        t.drawScreenBg(ctx, width, height);

        // Width is capped at 420 and keeps a 20 px margin each side; for a 300 px window panelW is
        // 260 and panelX is 20. Height is fixed, so a window shorter than 298 px gives a negative
        // panelY.
        panelW = Math.min(420, width - 40);
        panelH = 298;
        panelX = (width  - panelW) / 2;
        panelY = (height - panelH) / 2;
        t.drawPanel(ctx, panelX, panelY, panelW, panelH);

        // title
        String title = "Player Profiles – Settings";
        ctx.text(font, title, panelX + (panelW - font.width(title)) / 2, panelY + 10,
                t.textPrimary(), false);

        // ── Theme section ─────────────────────────────────────────────────
        ctx.text(font, "Appearance", panelX + 16, panelY + 34, t.textSecondary(), false);
        t.drawSectionDivider(ctx, panelX + 16, panelY + 46, panelW - 32);

        // Theme buttons
        modernBtnX  = panelX + 16;
        modernBtnY  = panelY + 54;
        // Classic sits right of Modern with an 8 px gap, at panelX + 16 + 90 + 8 = panelX + 114.
        classicBtnX = modernBtnX + THEME_BTN_W + 8;
        classicBtnY = modernBtnY;

        boolean isModern  = ModConfig.get().uiTheme == ModConfig.UITheme.MODERN;
        // Any uiTheme value other than MODERN marks Classic as selected.
        boolean isClassic = !isModern;

        boolean hModern  = isHover(mouseX, mouseY, modernBtnX,  modernBtnY,  THEME_BTN_W, BTN_H);
        boolean hClassic = isHover(mouseX, mouseY, classicBtnX, classicBtnY, THEME_BTN_W, BTN_H);

        // The selected theme is passed as hovered, so its button stays highlighted without the
        // mouse over it.
        t.drawButton(ctx, modernBtnX,  modernBtnY,  THEME_BTN_W, BTN_H, hModern  || isModern);
        t.drawButton(ctx, classicBtnX, classicBtnY, THEME_BTN_W, BTN_H, hClassic || isClassic);

        String modernLabel  = (isModern  ? "▶ " : "  ") + "Modern";
        String classicLabel = (isClassic ? "▶ " : "  ") + "Classic";

        int modernColor  = isModern  ? t.accentHover() : t.textPrimary();
        int classicColor = isClassic ? t.accentHover() : t.textPrimary();

        // Centring uses the width of the whole label, arrow or padding prefix included.
        ctx.text(font, modernLabel,  modernBtnX  + (THEME_BTN_W - font.width(modernLabel))  / 2, modernBtnY  + 6, modernColor,  false);
        ctx.text(font, classicLabel, classicBtnX + (THEME_BTN_W - font.width(classicLabel)) / 2, classicBtnY + 6, classicColor, false);

        // Descriptions
        String mDesc = "Modern frosted-glass style";
        String cDesc = "Classic Minecraft menu style";
        ctx.text(font, isClassic ? cDesc : mDesc,
                panelX + 16, panelY + 80, t.textMuted(), false);

        // ── Key rebind section ────────────────────────────────────────────
        ctx.text(font, "Keybinds", panelX + 16, panelY + 102, t.textSecondary(), false);
        t.drawSectionDivider(ctx, panelX + 16, panelY + 114, panelW - 32);

        ctx.text(font, "Open Player Profiles", panelX + 16, panelY + 122, t.textPrimary(), false);

        String keyName = rebindingKey
                ? "[ Press a key... ]"
                : PlayerProfilesClient.openGuiKey.getTranslatedKeyMessage().getString();
        // The button widens to fit its label, keeping 9 px padding each side and at least 80 px; a
        // 100 px label gives a 118 px button. It is right-aligned 16 px from the panel edge, so
        // its x changes with the label.
        keyBtnW = Math.max(80, font.width(keyName) + 18);
        keyBtnX = panelX + panelW - keyBtnW - 16;
        keyBtnY = panelY + 118;

        boolean hKey = isHover(mouseX, mouseY, keyBtnX, keyBtnY, keyBtnW, BTN_H);
        t.drawButton(ctx, keyBtnX, keyBtnY, keyBtnW, BTN_H, rebindingKey || hKey);
        int keyTextColor = rebindingKey ? t.accentHover() : t.textPrimary();
        ctx.text(font, keyName,
                keyBtnX + (keyBtnW - font.width(keyName)) / 2, keyBtnY + 6,
                keyTextColor, false);

        if (rebindingKey) {
            // This text sits on the left side just below the key button's row, where no other
            // text is.
            ctx.text(font, "Press ESC to cancel",
                    panelX + 16, keyBtnY + BTN_H + 4, t.textMuted(), false);
        }

        // ── Behaviour section ─────────────────────────────────────────────
        ctx.text(font, "Behaviour", panelX + 16, panelY + 158, t.textSecondary(), false);
        t.drawSectionDivider(ctx, panelX + 16, panelY + 170, panelW - 32);

        ctx.text(font, "Live-Filter", panelX + 16, panelY + 179, t.textPrimary(), false);

        boolean liveOn  = ModConfig.get().liveFilter;
        liveFilterBtnX  = panelX + panelW - TOGGLE_BTN_W - 16;
        liveFilterBtnY  = panelY + 175;

        boolean hLive = isHover(mouseX, mouseY, liveFilterBtnX, liveFilterBtnY, TOGGLE_BTN_W, BTN_H);
        t.drawButton(ctx, liveFilterBtnX, liveFilterBtnY, TOGGLE_BTN_W, BTN_H, hLive || liveOn);

        String liveLabel = liveOn ? "● ON" : "○ OFF";
        int liveColor    = liveOn ? t.accentHover() : t.textMuted();
        ctx.text(font, liveLabel,
                liveFilterBtnX + (TOGGLE_BTN_W - font.width(liveLabel)) / 2, liveFilterBtnY + 6,
                liveColor, false);

        // Background scan toggle
        ctx.text(font, "Auto-Scan Players", panelX + 16, panelY + 203, t.textPrimary(), false);

        // Comparing with Boolean.TRUE reads both null and false as off.
        boolean bgOn  = Boolean.TRUE.equals(ModConfig.get().backgroundScan);
        bgScanBtnX    = panelX + panelW - TOGGLE_BTN_W - 16;
        bgScanBtnY    = panelY + 199;

        boolean hBg = isHover(mouseX, mouseY, bgScanBtnX, bgScanBtnY, TOGGLE_BTN_W, BTN_H);
        t.drawButton(ctx, bgScanBtnX, bgScanBtnY, TOGGLE_BTN_W, BTN_H, hBg || bgOn);

        String bgLabel = bgOn ? "● ON" : "○ OFF";
        int bgColor    = bgOn ? t.accentHover() : t.textMuted();
        ctx.text(font, bgLabel,
                bgScanBtnX + (TOGGLE_BTN_W - font.width(bgLabel)) / 2, bgScanBtnY + 6,
                bgColor, false);

        ctx.text(font, "Pre-loads profiles of online players",
                panelX + 16, panelY + 223, t.textMuted(), false);

        // ── Done button ───────────────────────────────────────────────────
        doneBtnX = panelX + panelW - DONE_BTN_W - 16;
        // Anchored to the panel bottom: panelY + 298 - 20 - 14 = panelY + 264.
        doneBtnY = panelY + panelH - BTN_H - 14;

        boolean hDone = isHover(mouseX, mouseY, doneBtnX, doneBtnY, DONE_BTN_W, BTN_H);
        t.drawButton(ctx, doneBtnX, doneBtnY, DONE_BTN_W, BTN_H, hDone);
        String doneLabel = "Done";
        ctx.text(font, doneLabel,
                doneBtnX + (DONE_BTN_W - font.width(doneLabel)) / 2, doneBtnY + 6,
                hDone ? t.accentHover() : t.textPrimary(), false);

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean outside) {
        // Checks run in a fixed order and the first hit returns true; every position comes from
        // the fields set in the last extractRenderState call.
        int mx = (int) click.x(), my = (int) click.y();

        // any click cancels a pending rebind
        if (rebindingKey) {
            rebindingKey = false;
            // Consuming the click keeps it from also pressing whatever button lies under the
            // cursor.
            return true;
        }

        if (isHover(mx, my, modernBtnX, modernBtnY, THEME_BTN_W, BTN_H)) {
            ModConfig.get().uiTheme = ModConfig.UITheme.MODERN;
            // Saved immediately; the new look appears on the next frame because extractRenderState
            // asks UITheme.current() each time.
            ModConfig.save();
            return true;
        }
        if (isHover(mx, my, classicBtnX, classicBtnY, THEME_BTN_W, BTN_H)) {
            ModConfig.get().uiTheme = ModConfig.UITheme.CLASSIC;
            ModConfig.save();
            return true;
        }
        if (isHover(mx, my, keyBtnX, keyBtnY, keyBtnW, BTN_H)) {
            // Only arms the rebind; the next frame shows the prompt, and keyPressed or the next
            // click ends it.
            rebindingKey = true;
            return true;
        }
        if (isHover(mx, my, liveFilterBtnX, liveFilterBtnY, TOGGLE_BTN_W, BTN_H)) {
            ModConfig.get().liveFilter = !ModConfig.get().liveFilter;
            ModConfig.save();
            return true;
        }
        if (isHover(mx, my, bgScanBtnX, bgScanBtnY, TOGGLE_BTN_W, BTN_H)) {
            // A null value counts as off, so the first click turns it on.
            boolean current = Boolean.TRUE.equals(ModConfig.get().backgroundScan);
            ModConfig.get().backgroundScan = !current;
            ModConfig.save();
            return true;
        }
        if (isHover(mx, my, doneBtnX, doneBtnY, DONE_BTN_W, BTN_H)) {
            onClose();
            return true;
        }
        return super.mouseClicked(click, outside);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int keyCode = input.key();
        if (rebindingKey) {
            // ESC only cancels; any other key becomes the binding as a KEYSYM key.
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
                InputConstants.Key newKey = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
                PlayerProfilesClient.openGuiKey.setKey(newKey);
                // Rebuilds the game's key-to-mapping lookup so the new key takes effect now.
                KeyMapping.resetMapping();
                // Saved with the game's options, so the new key still opens the screen after a restart.
                Minecraft.getInstance().options.save();
            }
            rebindingKey = false;
            // Both outcomes consume the key so it is not also handled by the base screen.
            return true;
        }
        // Outside a rebind the base screen handles keys, including ESC closing, which
        // shouldCloseOnEsc allows only then.
        return super.keyPressed(input);
    }

    @Override
    public void onClose() {
        ScreenUtils.setScreen(Minecraft.getInstance(), parent);
    }

    /**
     * Half-open test: x and y are inside, x + w and y + h are not; with x = 16 and w = 90 it
     * matches columns 16 to 105.
     */
    private static boolean isHover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
