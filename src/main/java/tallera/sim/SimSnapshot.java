/*
 * Captures a fighter's sim state as one word of flag bits plus float fields, turns it into a fixed
 * 72-byte record and reads it back, and answers the SimView queries from that stored copy. of
 * samples a live Sim together with a yaw and pitch supplied by the caller. write emits the flags
 * and then seventeen floats in a set order, and read consumes exactly that order, so the two
 * methods must change together. Boolean queries test a single bit of flags through has.
 */
package tallera.sim;

import java.nio.ByteBuffer;

/** Serializable copy of a fighter's sim state. */
public final class SimSnapshot implements SimView {

    /**
     * Each state flag is a distinct power of two, bits 0 through 17, so any combination fits in
     * the single int written first; adding a state means a new bit here, a test in of and a query
     * below.
     */
    private static final int LIMP = 1;
    private static final int HARD_KD = 2;
    private static final int DIVING = 4;
    private static final int PILEDRIVING = 8;
    private static final int AIR_KICK = 16;
    private static final int RAILING = 32;
    private static final int HOLDING = 64;
    private static final int THROWING = 128;
    private static final int GRABBING = 256;
    private static final int RAILING_CHARGE = 512;
    private static final int SLIDING = 1024;
    private static final int INSTANT = 2048;
    private static final int PARRYING = 4096;
    private static final int GROUNDED = 8192;
    private static final int AIRBORNE_FULL = 16384;
    private static final int MEGA = 32768;
    private static final int ASCENDING = 65536;
    private static final int INVULNERABLE = 131072;

    /**
     * Record size is 4 bytes of flags plus 17 floats of 4 bytes each: 4 + 68 = 72. It must match
     * what write emits and what read consumes.
     */
    public static final int BYTES = 72;

    /**
     * Bit set made from the constants above; queries read it only through has.
     */
    public int flags;
    public float charge;
    public float chargeTime;
    public float throwProgress;
    public float grabProgress;
    public float flipTimer;
    public float parryCooldown;
    public Vec3 airKickDir = new Vec3();
    public Vec3 vel = new Vec3();
    public float railingLaunchChargeTime;
    public float airKickLock;
    public float ragdollTime;
    /** The aim the fighter's avatar renders with. */
    public float yaw;
    public float pitch;

    /**
     * Builds the flag word by OR-ing in one bit for each Sim query that returns true, then copies
     * each numeric value; yaw and pitch come from the arguments, not from the Sim.
     */
    public static SimSnapshot of(Sim s, float yaw, float pitch) {
        SimSnapshot o = new SimSnapshot();
        int f = 0;
        if (s.isLimp()) f |= LIMP;
        if (s.isHardKnockdown()) f |= HARD_KD;
        if (s.isRocketPunchDiving()) f |= DIVING;
        if (s.isPiledriving()) f |= PILEDRIVING;
        if (s.isAirKickDashing()) f |= AIR_KICK;
        if (s.isOverchargeDashing()) f |= RAILING;
        if (s.isHoldingGrabbed()) f |= HOLDING;
        if (s.isThrowing()) f |= THROWING;
        if (s.isGrabbing()) f |= GRABBING;
        if (s.isOverchargeDashCharging()) f |= RAILING_CHARGE;
        if (s.isSliding()) f |= SLIDING;
        if (s.instantChargeReady()) f |= INSTANT;
        if (s.isParrying()) f |= PARRYING;
        if (s.isGrounded()) f |= GROUNDED;
        if (s.isAirborneForFullChargePunch()) f |= AIRBORNE_FULL;
        if (s.isOverchargeDashMegaBoosted()) f |= MEGA;
        if (s.isRocketPunchAscending()) f |= ASCENDING;
        if (s.isInvulnerable()) f |= INVULNERABLE;
        o.flags = f;
        o.charge = s.charge();
        o.chargeTime = s.chargeTime();
        o.throwProgress = s.throwProgress();
        o.grabProgress = s.grabProgress();
        o.flipTimer = s.flipTimer();
        o.parryCooldown = s.parryCooldown();
        o.airKickDir = s.airKickDirection();
        o.vel = s.velocity();
        o.railingLaunchChargeTime = s.overchargeDashLaunchChargeTime();
        o.airKickLock = s.airKickLockProgress();
        o.ragdollTime = s.ragdollTime();
        o.yaw = yaw;
        o.pitch = pitch;
        return o;
    }

    /** Appends {@link #BYTES} bytes to the buffer. */
    public void write(ByteBuffer b) {
        // Flags go first, then the floats in exactly the order read takes them back; vectors are
        // written as x, y, z, and all values use the buffer's current byte order.
        b.putInt(flags);
        for (float v : new float[] {
                charge, chargeTime, throwProgress, grabProgress, flipTimer, parryCooldown,
                airKickDir.x, airKickDir.y, airKickDir.z, vel.x, vel.y, vel.z,
                railingLaunchChargeTime, airKickLock, ragdollTime, yaw, pitch }) {
            b.putFloat(v);
        }
    }

    /**
     * Reads from the buffer's current position in write's order, advancing it by BYTES; with fewer
     * remaining bytes the ByteBuffer getters throw BufferUnderflowException, and the writer and
     * reader must use the same byte order.
     */
    public static SimSnapshot read(ByteBuffer b) {
        SimSnapshot o = new SimSnapshot();
        o.flags = b.getInt();
        o.charge = b.getFloat();
        o.chargeTime = b.getFloat();
        o.throwProgress = b.getFloat();
        o.grabProgress = b.getFloat();
        o.flipTimer = b.getFloat();
        o.parryCooldown = b.getFloat();
        o.airKickDir = new Vec3(b.getFloat(), b.getFloat(), b.getFloat());
        o.vel = new Vec3(b.getFloat(), b.getFloat(), b.getFloat());
        o.railingLaunchChargeTime = b.getFloat();
        o.airKickLock = b.getFloat();
        o.ragdollTime = b.getFloat();
        o.yaw = b.getFloat();
        o.pitch = b.getFloat();
        return o;
    }

    /**
     * True when the given bit is set in flags; for example, flags of 8200 (8192 + 8) report both
     * GROUNDED and PILEDRIVING.
     */
    private boolean has(int f) {
        return (flags & f) != 0;
    }

    @Override public float flipTimer() { return flipTimer; }
    @Override public boolean isLimp() { return has(LIMP); }
    @Override public boolean isGrounded() { return has(GROUNDED); }
    @Override public boolean isHardKnockdown() { return has(HARD_KD); }
    @Override public boolean isRocketPunchDiving() { return has(DIVING); }
    @Override public boolean isRocketPunchAscending() { return has(ASCENDING); }
    @Override public boolean isPiledriving() { return has(PILEDRIVING); }
    @Override public boolean isAirKickDashing() { return has(AIR_KICK); }
    /**
     * The vector getters return copy() results rather than the stored field, so a caller's changes
     * don't reach the snapshot.
     */
    @Override public Vec3 airKickDirection() { return airKickDir.copy(); }
    @Override public float airKickLockProgress() { return airKickLock; }
    @Override public boolean isOverchargeDashing() { return has(RAILING); }
    @Override public boolean isOverchargeDashMegaBoosted() { return has(MEGA); }
    @Override public float overchargeDashLaunchChargeTime() { return railingLaunchChargeTime; }
    @Override public boolean isHoldingGrabbed() { return has(HOLDING); }
    @Override public boolean isThrowing() { return has(THROWING); }
    @Override public float throwProgress() { return throwProgress; }
    @Override public boolean isGrabbing() { return has(GRABBING); }
    @Override public float grabProgress() { return grabProgress; }
    @Override public float charge() { return charge; }
    @Override public float chargeTime() { return chargeTime; }
    @Override public boolean isOverchargeDashCharging() { return has(RAILING_CHARGE); }
    @Override public boolean isSliding() { return has(SLIDING); }
    @Override public boolean instantChargeReady() { return has(INSTANT); }
    @Override public boolean isParrying() { return has(PARRYING); }
    @Override public float parryCooldown() { return parryCooldown; }
    @Override public boolean isInvulnerable() { return has(INVULNERABLE); }
    @Override public boolean isAirborneForFullChargePunch() { return has(AIRBORNE_FULL); }
    @Override public float ragdollTime() { return ragdollTime; }
    @Override public Vec3 velocity() { return vel.copy(); }
}
