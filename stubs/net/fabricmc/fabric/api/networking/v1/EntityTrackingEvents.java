// Stand-in for the host (Fabric API): a player starting to track an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(hs -> (e, p) -> hs.forEach(x -> x.onStartTracking(e, p)));

    private EntityTrackingEvents() {}

    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
