// Stand-in for the host (Fabric API): a gate on damage to living entities on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE =
        new Event<>(hs -> (e, s, a) -> hs.stream().allMatch(h -> h.allowDamage(e, s, a)));

    private ServerLivingEntityEvents() {}

    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }
}
