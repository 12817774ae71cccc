package tallera;

import tallera.sim.K;
import tallera.sim.Vec3;

import net.minecraft.class_243;

/**
 * Conversions between sim coordinates and Minecraft's: the X axis is mirrored,
 * Y and Z are swapped, and positions are scaled by {@link #S}.
 */
public final class Units {
    /** Model height including the hat. */
    public static final float HEIGHT_WITH_HAT = 2.967f;

    /** Blocks per sim unit. */
    public static final float S = 0.6066734f;

    /** Body centre height above the feet, in sim units. */
    public static final float BODY_CENTRE = 0.8f;

    public static final float AVATAR_ORIGIN = 1f;

    private Units() {
    }

    public static class_243 dirToMc(Vec3 d) {
        // Directions are not scaled; only the axis swap and X mirror apply.
        return new class_243(-d.x, d.z, d.y);
    }

    public static Vec3 dirToSim(class_243 v) {
        return new Vec3((float) -v.field_1352, (float) v.field_1350, (float) v.field_1351);
    }

    public static class_243 posToMc(Vec3 p) {
        return new class_243(-p.x * S, p.z * S, p.y * S);
    }

    public static Vec3 posToSim(class_243 p) {
        // Exact inverse of posToMc: X negated and divided by S, Y and Z swapped back.
        return new Vec3((float) (-p.field_1352 / S), (float) (p.field_1350 / S), (float) (p.field_1351 / S));
    }

    /** Client-predicted velocity (blocks/tick) into sim velocity. */
    public static Vec3 velToSimFromPerTick(class_243 vPerTick, float tickSeconds) {
        // Blocks per tick times 1/tickSeconds gives blocks per second, then posToSim scales to sim
        // units per second.
        return posToSim(vPerTick.method_1021(1.0 / tickSeconds));
    }

    /** Sim velocity (sim units/s) to blocks per tick. */
    public static class_243 velToMcPerTick(Vec3 v,
                                           float tickSeconds) {
        // With 0.05 s ticks, 1 sim unit/s becomes 0.6066734 * 0.05, about 0.0303 blocks per tick.
        return posToMc(v).method_1021(tickSeconds);
    }

    /** MC yaw degrees to sim radians. */
    public static float simYaw(float yawDeg) {
        return (float) Math.toRadians(yawDeg);
    }

    public static float mcYaw(float yawRad) {
        return (float) Math.toDegrees(yawRad);
    }

    /** MC pitch (positive = looking down) to sim pitch. */
    public static float simPitch(float mcPitchDeg) {
        return (float) Math.toRadians(-mcPitchDeg);
    }

    /** MC feet position to sim body centre (BODY_CENTRE * S blocks up). */
    public static Vec3 bodyCentre(class_243 feet) {
        // 0.4853387 blocks equals BODY_CENTRE * S, that is 0.8 * 0.6066734.
        return posToSim(feet.method_1031(0, 0.4853387475013733, 0));
    }

    public static float scaleHealth(float dmg, float targetMaxHealth) {
        // Damage is expressed on a 200-health scale; 50 against a target with 20 max health
        // becomes 5.
        return dmg * targetMaxHealth / K.BASE_HEALTH;
    }
}
