// Stand-in for the host (Fabric API): drawing into the world after its entities.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class WorldRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(hs -> c -> hs.forEach(h -> h.afterEntities(c)));

    private WorldRenderEvents() {}

    public interface AfterEntities {
        void afterEntities(Context context);
    }

    public record Context(class_4587 matrixStack, class_4597 consumers) {
    }
}
