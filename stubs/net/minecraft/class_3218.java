// Stand-in for the host (Minecraft 1.21.1): the server's world, holding only what the mod calls. It
// ticks its entities, sends block changes to its players and tracks which players see which entity.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;

public class class_3218 extends class_1937 {
    private final Map<class_1297, Set<class_3222>> trackers = new HashMap<>();
    /** Every block broken, as "name at [x, y, z]" with whether it dropped. */
    public final List<String> brokenLog = new ArrayList<>();

    public class_3218() {
        super(new class_1928());
    }

    @Override
    public boolean method_8608() { return false; }

    /**
     * This stub checks only a fixed x/z bound, while Minecraft's server world also refuses
     * spawn-protected blocks and checks its world border.
     */
    public boolean method_8505(class_1657 player, class_2338 pos) { return Math.abs(pos.method_10263()) < 29999984 && Math.abs(pos.method_10260()) < 29999984; }

    public List<class_3222> players() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    public Set<class_3222> trackers(class_1297 entity) { return trackers.getOrDefault(entity, Set.of()); }

    /**
     * Each change goes out at once to every player in this stub; Minecraft queues it on its chunk
     * and sends it only to players watching that chunk.
     */
    @Override
    protected void blockChanged(class_2338 pos) {
        for (class_3222 p : players()) p.field_13987.method_14364(new class_2626(this, pos));
    }

    @Override
    protected void broken(class_2338 pos, class_2680 state, boolean drop, class_1297 breaker) {
        brokenLog.add(state + " at " + pos + (drop ? " dropped" : ""));
    }

    @Override
    void onRemoved(class_1297 entity) {
        super.onRemoved(entity);
        for (class_3222 p : trackers(entity)) p.field_13987.method_14364((class_634 c) -> c.forget(entity.method_5628()));
        trackers.remove(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** One tick: time, entities, then who tracks what and where tracked entities now stand. */
    public void tick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481()) e.method_5773();
        for (class_3222 p : players()) {
            p.field_13987.method_18784();
            // Health is sent every tick in this stub, while Minecraft sends it only when health,
            // food or saturation changed.
            float health = p.method_6032();
            p.field_13987.method_14364((class_634 c) -> c.client().field_1724.method_6033(health));
            if (p.field_6037) {
                class_243 v = p.method_18798();
                p.field_13987.method_14364((class_634 c) -> c.client().field_1724.method_18799(v));
                p.field_6037 = false;
            }
            for (class_1297 e : new ArrayList<>(entities)) {
                if (e == p) continue;
                Set<class_3222> seen = trackers.computeIfAbsent(e, k -> new LinkedHashSet<>());
                boolean near = e.method_5739(p) <= e.method_5864().trackingBlocks();
                if (near && seen.add(p)) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, p);
                else if (!near && seen.remove(p)) p.field_13987.method_14364((class_634 c) -> c.forget(e.method_5628()));
                if (near) p.field_13987.method_14364(class_634.mirror(e));
            }
        }
    }
}
