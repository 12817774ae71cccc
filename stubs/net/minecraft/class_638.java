// Stand-in for the host (Minecraft 1.21.1): the client's copy of the world.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class class_638 extends class_1937 {
    public class_638() {
        super(new class_1928());
    }

    @Override
    public boolean method_8608() { return true; }

    @Override
    void onRemoved(class_1297 entity) {
        super.onRemoved(entity);
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }
}
