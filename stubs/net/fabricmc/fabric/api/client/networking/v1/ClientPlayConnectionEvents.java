// Stand-in for the host (Fabric API): the client's connection joining and leaving a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Only JOIN and DISCONNECT exist in this stub, while Fabric API also has an INIT event that fires
 * before JOIN.
 */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(hs -> (h, s, c) -> hs.forEach(x -> x.onPlayReady(h, s, c)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(hs -> (h, c) -> hs.forEach(x -> x.onPlayDisconnect(h, c)));

    private ClientPlayConnectionEvents() {}

    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
