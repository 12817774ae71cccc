// Stand-in for the host (Fabric API): entities leaving the client's world.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_638;

public final class ClientEntityEvents {
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(hs -> (e, w) -> hs.forEach(h -> h.onUnload(e, w)));

    private ClientEntityEvents() {}

    public interface Unload {
        void onUnload(class_1297 entity, class_638 world);
    }
}
