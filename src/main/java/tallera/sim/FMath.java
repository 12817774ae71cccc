package tallera.sim;

/**
 * Float math helpers for the sim. The sim is z-up, and a yaw of 0 faces +y: forward is
 * (sin yaw, cos yaw, 0). Vector results are new objects the caller may edit.
 */
public final class FMath {
    private static final float PI = (float) Math.PI;
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    private FMath() {
    }

    public static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public static float clamp01(float v) {
        return clamp(v, 0f, 1f);
    }

    /** a + (b - a) * t, with t not clamped. */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** t * t * (3 - 2t), with t clamped to 0..1 first. */
    public static float smoothstep01(float t) {
        float c = clamp01(t);
        return c * c * (3f - 2f * c);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static float sin(float v) {
        return (float) Math.sin(v);
    }

    public static float cos(float v) {
        return (float) Math.cos(v);
    }

    public static float acos(float v) {
        return (float) Math.acos(v);
    }

    public static float exp(float v) {
        return (float) Math.exp(v);
    }

    public static float pow(float base, float exponent) {
        return (float) Math.pow(base, exponent);
    }

    /** Argument order as in Math.atan2; the sim's yaw of a direction d is atan2(d.x, d.y). */
    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    public static float hypot(float a, float b) {
        return (float) Math.sqrt(a * a + b * b);
    }

    /** Wraps an angle of any size into [-π, π]. */
    public static float wrapAngle(float rad) {
        float r = (float) Math.IEEEremainder(rad, TWO_PI);
        return clamp(r, -PI, PI);
    }

    public static Vec3 yawForward(float yaw) {
        return new Vec3(sin(yaw), cos(yaw), 0f);
    }

    public static Vec3 yawRight(float yaw) {
        return new Vec3(cos(yaw), -sin(yaw), 0f);
    }

    /** Unit look direction: yaw about z, pitch up from the horizontal. */
    public static Vec3 aimDirection(float yaw, float pitch) {
        float cp = cos(pitch);
        return new Vec3(sin(yaw) * cp, cos(yaw) * cp, sin(pitch));
    }
}
