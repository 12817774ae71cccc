package tallera.client;

import java.util.HashMap;
import java.util.Map;

import tallera.Units;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

/**
 * Client-side fister state: the local fister and the remote fisters by entity id.
 */
@Environment(EnvType.CLIENT)
public final class FisterClientState {

    /** Client frame counter passed to the animators. */
    public static long frame;

    /**
     * Null exactly when fister mode is off. Other code tests this to decide whether the mode is
     * on.
     */
    public static LocalFister local;

    /**
     * Keyed by entity id. The local player never gets an entry because its own snapshots are
     * skipped.
     */
    public static final Map<Integer, RemoteFister> remote = new HashMap<>();

    private FisterClientState() {}

    // ---- rendering lookups ------------------------------------------------------------

    public static boolean isLocalFister(class_1297 entity) {
        // Only the client's own player counts, and only while fister mode is on.
        return local != null && entity == net.minecraft.class_310.method_1551().field_1724;
    }

    /** The animated pose to draw for the entity, or null if it isn't a fister. */
    public static tallera.sim.Pose poseFor(class_1297 entity, float partialTick) {
        // The local rig uses the entity's interpolated yaw and pitch. Remotes use the heading from
        // their last snapshot.
        if (isLocalFister(entity)) return local.anim.update(local.sim, entity, partialTick,
                Units.simYaw(entity.method_5705(partialTick)),
                Units.simPitch(entity.method_5695(partialTick)), frame);

        RemoteFister r = remote.get(entity.method_5628());
        return r != null ? r.anim.update(r.state, entity, partialTick,
                r.state.yaw, r.state.pitch, frame) : null;
    }

    /** The yaw its body faces; remotes use their sim heading. */
    public static float yawFor(class_1297 entity, float partialTick) {
        if (isLocalFister(entity)) return Units.simYaw(entity.method_5705(partialTick));
        RemoteFister r = remote.get(entity.method_5628());
        // Entities that aren't fisters fall back to their own interpolated yaw.
        return r != null ? r.state.yaw : Units.simYaw(entity.method_5705(partialTick));
    }
}
