package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the client's server connection: it holds the tab list.
 */
public final class ClientPacketListener {

    private final List<PlayerInfo> onlinePlayers;

    public ClientPacketListener(List<PlayerInfo> onlinePlayers) {
        this.onlinePlayers = onlinePlayers;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return onlinePlayers;
    }
}
