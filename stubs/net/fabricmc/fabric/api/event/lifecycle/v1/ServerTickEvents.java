// Stand-in for the host (Fabric API): the server's tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /**
     * This stub has only the end-of-tick events, while Fabric API also has START_SERVER_TICK and
     * START_WORLD_TICK.
     */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(hs -> s -> hs.forEach(h -> h.onEndTick(s)));
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(hs -> w -> hs.forEach(h -> h.onEndTick(w)));

    private ServerTickEvents() {}

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public interface EndWorldTick {
        void onEndTick(class_3218 world);
    }
}
