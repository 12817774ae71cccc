// Stand-in for the host (Fabric API): a player's connection joining and leaving the server.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    /**
     * Only JOIN and DISCONNECT exist in this stub, while Fabric API also has an INIT event that
     * fires before JOIN.
     */
    public static final Event<Join> JOIN = new Event<>(hs -> (h, s, server) -> hs.forEach(x -> x.onPlayReady(h, s, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(hs -> (h, server) -> hs.forEach(x -> x.onPlayDisconnect(h, server)));

    private ServerPlayConnectionEvents() {}

    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
