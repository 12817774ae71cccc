// Stand-in for the host (Fabric API): a player respawning.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;

public final class ServerPlayerEvents {
    /**
     * Only AFTER_RESPAWN exists in this stub, while Fabric API also has COPY_FROM.
     */
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(hs -> (o, n, a) -> hs.forEach(h -> h.afterRespawn(o, n, a)));

    private ServerPlayerEvents() {}

    public interface AfterRespawn {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
