/*
 * Unlike the game's Screen, this stub keeps no widgets, so nothing is drawn, and every input
 * handler returns false except that keyPressed closes the screen on ESC (key 256).
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screen: the base every GUI screen extends. It draws nothing itself
 * and ignores input, except that ESC closes a screen that allows it.
 */
public abstract class Screen {

    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) {
    }

    /** Called by the client when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.font = minecraft.font;
        init();
    }

    protected void init() {
    }

    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean outside) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean charTyped(CharacterEvent input) {
        return false;
    }

    public boolean keyPressed(KeyEvent input) {
        if (input.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }
}
