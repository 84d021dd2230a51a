/*
 * Reads and sets the client's open screen, trying the direct member first. If the running game
 * lacks that member, it looks up a setScreen or screen method on the client's public gui field by
 * reflection.
 */
package de.telreren.dripleaf.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ScreenUtils {
    public static void setScreen(Minecraft client, Screen screen) {
        try {
            client.setScreen(screen);
        } catch (NoSuchMethodError ex) {
            // Reached only when the direct call is missing at link time; any reflection failure is
            // printed and the screen stays as it was.
            try {
                // Fallback via reflection: client.gui.setScreen(Screen)
                Object gui = client.getClass().getField("gui").get(client);
                Method m = gui.getClass().getMethod("setScreen", Screen.class);
                m.invoke(gui, screen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Screen getScreen(Minecraft client) {
        try {
            // Try to access field 'screen' directly
            return client.screen;
        } catch (NoSuchFieldError e) {
            try {
                // Fallback via reflection: client.gui.screen()
                Object gui = client.getClass().getField("gui").get(client);
                Method m = gui.getClass().getMethod("screen");
                return (Screen) m.invoke(gui);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null means both lookups failed, and callers read it as no screen open, so the key
            // handler would open a new one.
            return null;
        }
    }
}
