package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in for the Minecraft client: the one client, with a 640x360 GUI, its open screen, the
 * world it is in, its tasks for the client thread and its tick. It opens no window.
 */
public class Minecraft {

    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Options options = new Options();
    public final Font font = new Font();

    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    /** The thread that runs the ticks; until the first tick every task is queued. */
    private volatile Thread clientThread;
    private volatile boolean running = true;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Null when not on a server. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen screen) {
        // Set first, so a screen that opens another from its init() leaves that one open.
        this.screen = screen;
        // Null leaves no screen even outside a world, where the game then opens its title screen.
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** No window is opened here. */
    public Window getWindow() {
        // Always null here, where the game returns its window.
        return null;
    }

    /** Enters a world; with names, on a server whose tab list holds them. */
    public void joinWorld(List<String> names) {
        player = new LocalPlayer();
        level = new ClientLevel();
        connection = null;
        if (names.isEmpty()) return;
        List<PlayerInfo> tabList = new ArrayList<>();
        for (String name : names) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            tabList.add(new PlayerInfo(new GameProfile(id, name)));
        }
        connection = new ClientPacketListener(tabList);
    }

    /** One game tick: the queued tasks, then the end-of-tick listeners. */
    public void tick() {
        clientThread = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
