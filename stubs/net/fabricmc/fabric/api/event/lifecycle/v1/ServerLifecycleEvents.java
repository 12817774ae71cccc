// Stand-in for the host (Fabric API): the server stopping.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Only the stopping event exists in this stub, while Fabric API also has starting, started and
     * stopped events.
     */
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(hs -> s -> hs.forEach(h -> h.onServerStopping(s)));

    private ServerLifecycleEvents() {}

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
