package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's MouseButtonEvent: where the mouse was pressed or released.
 */
public record MouseButtonEvent(double x, double y) {
}
