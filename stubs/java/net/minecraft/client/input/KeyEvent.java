package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's KeyEvent: the GLFW code of the pressed key.
 */
public record KeyEvent(int key) {
}
