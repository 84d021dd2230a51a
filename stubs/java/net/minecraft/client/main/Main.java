package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Stand-in for the Minecraft client's launcher. It starts the client the way the game does for
 * the mod, joins a world whose tab list holds the names given as arguments (none: not on a
 * server), then takes the player's input as commands, one a line, ticking after each:
 * key NAME|CODE, type TEXT, move X Y, click X Y, drag X1 Y1 X2 Y2, scroll X Y AMOUNT, wait MS, show.
 * With --datagen it runs the data generation entrypoints instead.
 */
public final class Main {

    private static int mouseX, mouseY;

    private Main() {}

    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator();
            for (DataGeneratorEntrypoint e : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                e.onInitializeDataGenerator(generator);
            }
            System.out.println("packs created: " + generator.getPacks().size());
            return;
        }
        start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (Minecraft.getInstance().isRunning() && (line = in.readLine()) != null) {
            if (!line.isBlank()) run(line.strip());
        }
    }

    /** Calls the mod's entrypoints, loads the saved options, then joins the world. */
    public static void start(String... onlineNames) {
        for (ModInitializer e : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            e.onInitialize();
        }
        for (ClientModInitializer e : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            e.onInitializeClient();
        }
        // As the game does, once every key mapping, the mod's too, is registered.
        Minecraft.getInstance().options.load();
        Minecraft.getInstance().joinWorld(List.of(onlineNames));
    }

    /** Runs one command, then one tick. */
    public static void run(String command) {
        Minecraft mc = Minecraft.getInstance();
        String[] a = command.split(" ");
        switch (a[0]) {
            case "key" -> {
                InputConstants.Key key = InputConstants.byName(a[1]);
                if (mc.screen != null) mc.screen.keyPressed(new KeyEvent(key.value()));
                else KeyMapping.click(key);
            }
            case "type" -> command.substring(5).codePoints().forEach(c -> {
                if (mc.screen != null) mc.screen.charTyped(new CharacterEvent(c));
            });
            case "move" -> moveTo(a[1], a[2]);
            case "click" -> {
                moveTo(a[1], a[2]);
                MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY);
                if (mc.screen != null) mc.screen.mouseClicked(click, false);
                if (mc.screen != null) mc.screen.mouseReleased(click);
            }
            case "drag" -> {
                moveTo(a[1], a[2]);
                int fromX = mouseX, fromY = mouseY;
                if (mc.screen != null) mc.screen.mouseClicked(new MouseButtonEvent(fromX, fromY), false);
                frame();
                moveTo(a[3], a[4]);
                MouseButtonEvent to = new MouseButtonEvent(mouseX, mouseY);
                if (mc.screen != null) mc.screen.mouseDragged(to, mouseX - fromX, mouseY - fromY);
                frame();
                if (mc.screen != null) mc.screen.mouseReleased(to);
            }
            case "scroll" -> {
                moveTo(a[1], a[2]);
                if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
            }
            case "wait" -> {
                // 20 ticks a second, as the game runs
                for (int i = 0; i < Integer.parseInt(a[1]) / 50 && mc.isRunning(); i++) {
                    sleep();
                    tick();
                }
            }
            case "show" -> show();
            default -> System.out.println("unknown command: " + command);
        }
        tick();
    }

    /** One tick, then one frame, so a screen lays out its buttons as the game's render does. */
    public static void tick() {
        Minecraft.getInstance().tick();
        frame();
    }

    /** Draws the open screen at the mouse position, or nothing when none is open. */
    public static GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor ctx = new GuiGraphicsExtractor();
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.extractRenderState(ctx, mouseX, mouseY, 0f);
        return ctx;
    }

    private static void show() {
        Minecraft mc = Minecraft.getInstance();
        System.out.println("screen: " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
        for (GuiGraphicsExtractor.Call c : frame().calls()) {
            if (c.kind().equals("text")) System.out.println(c.x() + "," + c.y() + " " + c.label());
            if (c.kind().equals("blit")) System.out.println(c.x() + "," + c.y() + " " + c.w() + "x" + c.h() + " [" + c.label() + "]");
        }
        System.out.println("clipboard: " + mc.keyboardHandler.getClipboard());
    }

    private static void moveTo(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
