// Stand-in for the host (Fabric API): entities leaving a server world.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(hs -> (e, w) -> hs.forEach(h -> h.onUnload(e, w)));

    private ServerEntityEvents() {}

    public interface Unload {
        void onUnload(class_1297 entity, class_3218 world);
    }
}
