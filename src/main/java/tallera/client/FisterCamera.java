package tallera.client;

import tallera.Units;
import tallera.sim.Ragdoll;
import tallera.sim.Vec3;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

/**
 * Third-person camera pivot for the Fister: raised above the eye, pulled in
 * at walls, and following the torso while the local Fister is ragdolled.
 */
@Environment(EnvType.CLIENT)
public final class FisterCamera {
    public static final double RAISE = 2.1536906391382216; // pivot height above the feet
    public static final double SIDE = 0.0;    // side-view offset
    public static final float DISTANCE = 5.4600606f;  // camera distance

    private FisterCamera() {
    }

    /** Orbit-camera pivot for a Fister avatar. */
    public static class_243 pivot(class_1297 entity, class_243 eye, float yawDeg) {
        double yaw = Math.toRadians(yawDeg);
        class_243 eyePos = eye.method_1019(ragdollOffset(entity, eye));
        class_243 offset = new class_243(-Math.cos(yaw) * SIDE,
            RAISE - entity.method_5751(), -Math.sin(yaw) * SIDE);
        class_243 want = eyePos.method_1019(offset);
        // Ray from eye to the wanted pivot keeps the camera from ending up inside blocks.
        class_239 hit = entity.method_37908().method_17742(new class_3959(eyePos, want,
            class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity));
        if (hit.method_17783() == class_239.class_240.field_1333) return want;
        // Blocked: stop just short of the hit point.
        class_243 back = hit.method_17784().method_1020(eyePos);
        double len = back.method_1033();
        // Too close to the wall to back off 0.15 blocks, so the eye itself is used.
        if (len < 0.2) return eyePos;
        // Scales the eye-to-hit vector to end 0.15 blocks short of the hit point.
        return eyePos.method_1019(back.method_1021((len - 0.15) / len));
    }

    // Smoothed eye offset.
    private static class_243 smoothed = class_243.field_1353;
    private static long lastNanos;

    /**
     * Offset from the eye to a virtual eye above the ragdoll's torso, capped
     * at 3 blocks and smoothed over time; zero when not ragdolled.
     */
    private static class_243 ragdollOffset(class_1297 e, class_243 eye) {
        class_243 target = class_243.field_1353; // no offset
        if (FisterClientState.local != null && FisterClientState.isLocalFister(e)
                && FisterClientState.local.anim.animator.ragdoll().isActive()) {
            Ragdoll rd = FisterClientState.local.anim.animator.ragdoll();
            // Midpoint of the first two ragdoll bodies stands in for the torso position.
            Vec3 simMid = rd.position(0).add(rd.position(1)).mul(0.5f);
            class_243 mid = Units.posToMc(simMid);
            // 1.5 sim units below the eye height.
            class_243 eyePos = mid.method_1031(0, e.method_5751() - 0.9100101292133331, 0);
            target = eyePos.method_1020(eye);
            // Squared length above 9 means over 3 blocks, so the offset is clamped to length 3.
            if (target.method_1027() > 9) {
                target = target.method_1029().method_1021(3);
            }
        }
        long now = System.nanoTime();
        // The first call assumes about one 60 fps frame; later gaps are capped at 0.1 s.
        double dt = lastNanos == 0 ? 0.016 : Math.min(0.1, (now - lastNanos) / 1e9);
        lastNanos = now;
        // Exponential smoothing at rate 8/s: one 16 ms frame closes about 12% of the gap, and the
        // offset eases back to zero after ragdoll ends.
        smoothed = smoothed.method_1019(target.method_1020(smoothed).method_1021(1.0 - Math.exp(-8.0 * dt)));
        return smoothed;
    }
}
