package tallera.client;

import tallera.Units;
import tallera.sim.Pose;
import tallera.sim.PoseAnimator;
import tallera.sim.PoseInput;
import tallera.sim.SimView;
import tallera.sim.Vec3;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/** Per-Fister animation host. Owns the pose clock and turns the watched sim
 *  into a pose, at most once per render frame. */
@Environment(EnvType.CLIENT)
public final class FisterAnim {
    public final PoseAnimator animator = new PoseAnimator();
    private long lastNanos;
    private float time;
    private Pose last;
    private long lastFrame = -1;

    /** Latest computed pose. */
    public Pose last() {
        return last;
    }

    /** Advance (at most once per render frame) and compute the pose from the
     *  simulation state. */
    public Pose update(SimView sim, class_1297 entity, float tickDelta,
                       float yaw, float pitch, long frame) {
        // Several render calls in one frame reuse the pose, so the clock advances only once per
        // frame.
        if (frame == lastFrame && last != null) {
            return last;
        }
        lastFrame = frame;

        long now = System.nanoTime();
        // The first call uses one 60 Hz step; later gaps are capped at 0.1 s so a pause or stall
        // does not jump the pose.
        float dt = lastNanos == 0 ? 1f / 60f : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        time += dt;

        PoseInput in = new PoseInput();
        in.dt = dt;
        in.time = time;
        in.yaw = yaw;
        in.pitch = pitch;
        in.velocity = sim.velocity();

        class_243 feet = entity.method_30950(tickDelta);
        in.position = Units.bodyCentre(feet);
        // Always reports ground; when the ray finds nothing the floor is taken as 4 blocks below
        // the feet.
        in.hasGround = true;
        in.groundZ = groundZ(entity, feet);

        // A dying living entity is forced into ragdoll.
        in.forceRagdoll = entity instanceof class_1309 body && body.method_29504();

        last = animator.update(sim, in);

        // Effects run once per frame with the same dt as the pose.
        FisterFx.body(entity, sim, feet, dt, FisterClientState.isLocalFister(entity));
        return last;
    }

    /** Floor height below the entity's feet (searched up to 4 blocks down), in sim units. */
    private static float groundZ(class_1297 entity, class_243 feet) {
        class_1937 world = entity.method_37908();
        // Starting 0.2 blocks above the feet finds the floor even when the feet sit slightly
        // inside it.
        class_243 top = feet.method_1031(0, 0.2, 0);
        class_243 bottom = feet.method_1031(0, -4.0, 0);
        class_3965 hit = world.method_17742(new class_3959(top, bottom,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity));
        double y = hit.method_17783() == class_239.class_240.field_1333 ? feet.field_1351 - 4.0
            : hit.method_17784().field_1351;
        return (float) (y / Units.S);
    }

    public static Vec3 zero() {
        return new Vec3();
    }
}
