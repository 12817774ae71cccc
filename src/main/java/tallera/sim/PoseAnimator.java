package tallera.sim;

import java.util.function.IntFunction;

/**
 * Produces a fully articulated {@link Pose} from {@link SimView} and
 * {@link PoseInput}.
 *
 * <p>Keeps state across frames: a gait phase that advances while the player
 * moves, punch impulse timers, charge/parry ready flashes (the parry flash is
 * also edge-detected from the cooldown), a damage-flash frame counter, an
 * impact freeze-frame timer, and a {@link Ragdoll} that is started on limp
 * frames and stopped otherwise.</p>
 */
public final class PoseAnimator {

    /** {@code 2π} — cached because the gait math needs it every frame. */
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    // Gait state -------------------------------------------------------

    /** Current gait phase in radians (0..∞). */
    private float phase;
    /** Smoothed gait cadence in rad/sec. */
    private float cadence;
    /** Forward stride amplitude (world XY projected onto the player's forward axis). */
    private float forwardStride;
    /** Sideways stride amplitude. */
    private float sideStride;
    /** Current leg swing angle about X (derived from forward stride). */
    private float swingX;
    /** Current leg swing angle about Z (derived from side stride). */
    private float swingZ;

    // Impact transients -----------------------------------------------

    /** Countdown for the visible punch thrust, 1.0 → 0.0. */
    private float punchTimer;
    /** Amount of backward draw (0..1). */
    private float punchStrength;
    /** Pitch offset applied to the arm during the punch. */
    private float punchPitch;
    /** Flash timer when charge becomes instantly throwable. */
    private float chargeReadyFlash;
    /** Flash timer when the parry becomes ready again. */
    private float parryReadyFlash;
    /** Stable dive facing for the downward air-kick transform. */
    private float lastAirKickYaw;

    // Edge detection ---------------------------------------------------

    private float lastParryCooldown;

    /** Time remaining for a quick cinematic freeze-frame on impact. */
    private float impactFrameTimer;
    /** Total freeze-frame duration currently active. */
    private float impactFrameDuration;

    private float damageFlashFrames;

    /** Owned ragdoll used during limp frames. Recreated on reset. */
    private Ragdoll ragdoll = new Ragdoll();

    public void reset() {
        phase = 0f;
        cadence = 0f;
        forwardStride = 0f;
        sideStride = 0f;
        swingX = 0f;
        swingZ = 0f;
        punchTimer = 0f;
        punchStrength = 0f;
        punchPitch = 0f;
        chargeReadyFlash = 0f;
        parryReadyFlash = 0f;
        lastParryCooldown = 0f;
        lastAirKickYaw = 0f;
        damageFlashFrames = 0f;
        impactFrameTimer = 0f;
        impactFrameDuration = 0f;
        ragdoll = new Ragdoll();
    }

    /** Kick off a visual punch thrust; {@code pitch} tilts the arm downward. */
    public void triggerPunch(float strength, float pitch) {
        punchTimer   = 1f;
        punchStrength = strength;
        punchPitch    = pitch;
    }

    /** Visual feedback for charge fully built. */
    public void triggerChargeReady() { chargeReadyFlash = 0.3f; }

    /** Parry ready sparkle on the left arm. */
    public void triggerParryReady() { parryReadyFlash = 0.4f; }

    /** Start a short white impact flash; duration is clamped to 0.035–0.09 s. */
    public void triggerImpactFrame(float seconds) {
        // The clamp also means the timer is never negative or zero when this call sets it.
        impactFrameDuration = FMath.clamp(seconds, 0.035f, 0.09f);
        impactFrameTimer = impactFrameDuration;
    }

    public void triggerDamageFlash() { damageFlashFrames = 10f; }

    /** Exposed for shadow / ground-contact code that needs the gait phase. */
    public float gaitPhase() { return phase; }

    /** Access to the active ragdoll when the player is currently limp. */
    public Ragdoll ragdoll() { return ragdoll; }

    // ====================================================================
    //  Pose building
    // ====================================================================

    private static Pose.Tint makeTint(int hex, float emissive) {
        float r = ((hex >> 16) & 0xFF) / 255f;
        float g = ((hex >>  8) & 0xFF) / 255f;
        float b = ( hex        & 0xFF) / 255f;
        return new Pose.Tint(r, g, b, emissive);
    }

    private static void tintAll(Pose p, Pose.Tint t) {
        // Each part gets its own copy, so later single-part tint writes do not change the others.
        for (int i = 0; i < Pose.PART_COUNT; i++) p.tints[i] = t.copy();
    }

    private void resetParts(Pose p) {
        p.parts[Pose.TORSO].position = new Vec3( 0f, 0.50f,  0f);
        p.parts[Pose.HEAD].position = new Vec3( 0f, 1.30f,  0f);
        p.parts[Pose.LEFT_ARM].position = new Vec3(-0.70f, 1.00f, 0f);
        p.parts[Pose.RIGHT_ARM].position = new Vec3( 0.70f, 1.00f, 0f);
        p.parts[Pose.LEFT_LEG].position = new Vec3(-0.25f, 0.00f, 0f);
        p.parts[Pose.RIGHT_LEG].position = new Vec3( 0.25f, 0.00f, 0f);
    }

    /**
     * Update the gait phase and stride amplitudes and compute leg swing
     * angles for the current frame.
     *
     * <p>Idle movement must stay exactly at zero: once the player is
     * effectively still, all gait state snaps to zero so non-walking states
     * cannot inherit leftover locomotion animation.</p>
     */
    private void updateGait(float dt, float speed, float velForward, float velSide) {
        final float RESPONSE = 14f;
        // Clamped to 0.1 s so a long hitch cannot make the exponential smoothing jump straight to
        // the target or advance phase by a huge amount; a negative dt counts as zero.
        float gaitDt = FMath.clamp(dt, 0f, 0.1f);
        float safeSpeed = Math.max(0f, speed);
        // speedFactor is capped at 2 (reached at speed 20), which caps cadence at 2π·2.6 and
        // stride at min(1.05, 0.85) = 0.85.
        float speedFactor = Math.min(2f, safeSpeed / 10f);
        // The gait only starts above 0.12 speed and reaches full blend at 0.92. Example: speed
        // 0.52 gives (0.52−0.12)/0.80 = 0.5.
        float gaitBlend = FMath.clamp01((safeSpeed - 0.12f) / 0.80f);

        float targetCadence = gaitBlend > 0f
            ? TWO_PI * (0.90f + speedFactor * 0.85f)
            : 0f;

        float stride = Math.min(1.05f, 0.35f + speedFactor * 0.25f) * gaitBlend;
        float targetForward = FMath.clamp(velForward, -1f, 1f) * stride;
        float targetSide    = stride * 0.65f * FMath.clamp(velSide, -1f, 1f);

        float smoothing = FMath.exp(-RESPONSE * gaitDt);
        // Closed-form integral of the exponentially smoothed cadence over gaitDt, so phase
        // advances by exactly what cadence sweeps this frame rather than by the end value times
        // dt; this keeps phase continuous when the target cadence jumps. Example: cadence 0,
        // target 2π·0.9≈5.65, dt 1/60 gives smoothing≈0.79 and a phase step of about
        // 0.094−0.079≈0.015 rad.
        phase += targetCadence * gaitDt + (cadence - targetCadence) * (1f - smoothing) / RESPONSE;
        // Cadence must be updated after phase, because the phase integral above uses the cadence
        // from the previous frame.
        cadence = targetCadence + (cadence - targetCadence) * smoothing;
        forwardStride = targetForward + (forwardStride - targetForward) * smoothing;
        sideStride    = targetSide    + (sideStride - targetSide) * smoothing;

        float s = FMath.sin(phase);
        swingX = forwardStride * s;
        swingZ = sideStride * s;

        // The snap is checked only after the swing angles have been computed, so the frame that
        // crosses the threshold also leaves the legs at zero. Phase resets to 0, so every walk
        // starts at sin(0) with no swing.
        if (gaitBlend == 0f && Math.abs(forwardStride) + Math.abs(sideStride) < 0.001f) {
            forwardStride = 0f;
            sideStride = 0f;
            cadence = 0f;
            phase = 0f;
            swingX = 0f;
            swingZ = 0f;
        }
    }

    /**
     * Apply leg swing, or the slide pose while sliding. When {@code forceStand}
     * is true the arms are left out of the walking swing — used while charging
     * or punching.
     */
    private void applyGroundMovement(Pose p, SimView sim, PoseInput in,
                                     boolean forceStand) {
        Pose.PartPose[] cubes = p.parts;
        float horizontalSpeed = FMath.hypot(in.velocity.x, in.velocity.y);
        // The floor of 1e-3 avoids dividing by zero when standing still. forwardSpeed and
        // sideSpeed then come out as direction cosines in −1..1, not as speeds.
        float invSpeed = 1f / Math.max(1e-3f, horizontalSpeed);
        Vec3 forward = FMath.yawForward(in.yaw);
        Vec3 side = FMath.yawRight(in.yaw);
        float forwardSpeed = (in.velocity.x * forward.x + in.velocity.y * forward.y) * invSpeed;
        float sideSpeed = (in.velocity.x * side.x + in.velocity.y * side.y) * invSpeed;
        // While sliding the gait is fed zero speed, so it decays and then snaps to idle instead of
        // walking under the slide pose.
        float animSpeed = sim.isSliding() ? 0f : horizontalSpeed;
        updateGait(in.dt, animSpeed, forwardSpeed, sideSpeed);

        if (sim.isSliding() && horizontalSpeed > 0.1f) {
            cubes[Pose.TORSO].position.y = 0.42f;
            cubes[Pose.TORSO].rotation.x = -forwardSpeed * 0.20f;
            cubes[Pose.TORSO].rotation.z = sideSpeed * 0.14f;
            cubes[Pose.HEAD].position.y = 1.22f;
            cubes[Pose.HEAD].rotation.x = forwardSpeed * 0.08f;
            cubes[Pose.HEAD].rotation.z = sideSpeed * 0.08f;

            cubes[Pose.LEFT_ARM].rotation.x = 0.35f * forwardSpeed - 0.16f * sideSpeed;
            cubes[Pose.LEFT_ARM].rotation.z = 0.22f + sideSpeed * 0.12f;
            // The right arm uses += while the left arm uses =, so the right-arm slide offsets
            // stack on whatever rotation it already has, for example the punch or charge pitch.
            cubes[Pose.RIGHT_ARM].rotation.x += 0.35f * forwardSpeed + 0.16f * sideSpeed;
            cubes[Pose.RIGHT_ARM].rotation.z += -0.22f + sideSpeed * 0.12f;

            cubes[Pose.LEFT_LEG].rotation = new Vec3(-forwardSpeed * 0.28f, 0f, 0.08f + sideSpeed * 0.08f);
            cubes[Pose.RIGHT_LEG].rotation = new Vec3(-forwardSpeed * 0.12f, 0f, -0.08f + sideSpeed * 0.08f);
            return;
        }

        cubes[Pose.LEFT_LEG].rotation = new Vec3(swingX, 0f, swingZ);
        cubes[Pose.RIGHT_LEG].rotation = new Vec3(-swingX, 0f, swingZ);
        // Only the leg on the side the body leans toward lifts. Positive swingZ raises the left
        // leg and negative swingZ raises the right leg, each by up to 0.2 of the swing.
        cubes[Pose.LEFT_LEG].position.y = Math.max(0f, +swingZ) * 0.2f;
        cubes[Pose.RIGHT_LEG].position.y = Math.max(0f, -swingZ) * 0.2f;

        // Arm swing runs opposite to the legs at 0.625 of the leg angle, and is skipped while
        // charging or punching so the right-arm pose set earlier is kept.
        if (!forceStand) {
            cubes[Pose.LEFT_ARM].rotation.x = -swingX * 0.625f;
            cubes[Pose.RIGHT_ARM].rotation.x =  swingX * 0.625f;
        }
    }


    // ====================================================================
    //  Ragdoll → local part matrix
    // ====================================================================

    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(
            a.y * b.z - a.z * b.y,
            a.z * b.x - a.x * b.z,
            a.x * b.y - a.y * b.x);
    }

    /**
     * Build a part matrix whose columns map the cube's local basis into the
     * ragdoll joint frame. Local +Y is the bone/hinge direction and local +X
     * follows the shoulder line.
     */
    private static void setFrame(Pose.PartPose part, Vec3 position, Vec3 up, Vec3 crossAxis) {
        Vec3 y = up.normalized();
        // Gram–Schmidt step that removes from crossAxis its component along the bone, so the x
        // axis is perpendicular to y.
        Vec3 x = crossAxis.sub(y.mul(crossAxis.dot(y)));
        // If the cross axis is nearly parallel to the bone, a world axis not close to y is used
        // instead, so normalizing never divides by a near-zero length.
        if (x.length() < 1e-3f) {
            x = Math.abs(y.x) < 0.9f ? new Vec3(1f, 0f, 0f) : new Vec3(0f, 0f, 1f);
            x = x.sub(y.mul(x.dot(y)));
        }
        x = x.normalized();
        // z is x×y, which makes the columns an orthonormal right-handed basis with local +Y along
        // the bone.
        Vec3 z = cross(x, y);
        part.position = position.copy();
        part.hasMatrix = true;
        // The basis vectors are written as columns: column 0 is x, column 1 is y, column 2 is z.
        part.matrix[0][0] = x.x; part.matrix[1][0] = x.y; part.matrix[2][0] = x.z;
        part.matrix[0][1] = y.x; part.matrix[1][1] = y.y; part.matrix[2][1] = y.z;
        part.matrix[0][2] = z.x; part.matrix[1][2] = z.y; part.matrix[2][2] = z.z;
    }

    // ====================================================================
    //  Main update
    // ====================================================================


    /**
     * Advance the animator's timers by one frame and build the base
     * {@link Pose} for the current state.
     */
    private Pose build(SimView sim, PoseInput in) {
        Pose p = new Pose();
        resetParts(p);
        Pose.PartPose[] cubes = p.parts;

        float t  = in.time;
        float dt = in.dt;

        // 60fps-normalised delta for visual timers
        final float dt60 = dt * 60f;

        chargeReadyFlash = Math.max(0f, chargeReadyFlash - dt);
        parryReadyFlash  = Math.max(0f, parryReadyFlash - dt);

        // Edge detection: parry ready flash on cooldown reaching zero
        if (lastParryCooldown > 0f && sim.parryCooldown() <= 0f) {
            parryReadyFlash = 0.4f;
        }
        lastParryCooldown = sim.parryCooldown();

        // Back-flip: spin angle from the flip timer
        if (sim.flipTimer() > 0f) {
            // The flip timer counts down from 0.5 s, so progress runs 0→1 and the angle runs 0→2π:
            // one full turn.
            float progress = 1f - Math.min(1f, sim.flipTimer() / K.PLAYER_ACROBATIC_FLIP_DURATION);
            p.flipAngle = progress * 0.5f * 2f * TWO_PI;
        }

        // ----------------------------------------------------------------
        //  RAGDOLL (limp) — drive cubes from ragdoll segments.
        // ----------------------------------------------------------------
        if (sim.isLimp() || in.forceRagdoll) {
            // Limp cancels any punch in progress, so the thrust does not resume when the player
            // recovers.
            punchTimer = 0f;

            // The ragdoll is seeded from the current position, yaw and velocity only on the first
            // limp frame; later frames keep stepping the same simulation.
            if (!ragdoll.isActive()) {
                ragdoll.start(in.position, in.yaw, in.velocity);
            }

            Ragdoll.Surroundings sur = new Ragdoll.Surroundings();
            sur.centre = in.position.copy();
            sur.airborne = !sim.isGrounded();
            sur.hasGround = in.hasGround;
            sur.groundZ = in.groundZ;
            sur.hasWall = in.hasWall;
            sur.wallPoint = in.wallPoint.copy();
            sur.wallNormal = in.wallNormal.copy();
            ragdoll.step(dt, sur);

            Vec3 fwd = FMath.yawForward(in.yaw);
            Vec3 right = FMath.yawRight(in.yaw);
            Vec3 origin = new Vec3(in.position.x, in.position.y, in.position.z + 0.2f);
            // Converts a ragdoll point into the player's local frame (x = −right, y = up, z =
            // forward), measured from an origin 0.2 above the position. Indices 0–10 are the
            // ragdoll points read below.
            IntFunction<Vec3> local = (int idx) -> {
                Vec3 d = ragdoll.position(idx).sub(origin);
                return new Vec3(-d.dot(right), d.z, d.dot(fwd));
            };

            Vec3 pelvis = local.apply(Ragdoll.PELVIS);
            Vec3 neck = local.apply(Ragdoll.NECK);
            Vec3 lShoulder = local.apply(Ragdoll.SHOULDER_L);
            Vec3 rShoulder = local.apply(Ragdoll.SHOULDER_R);
            Vec3 shoulderAxis = rShoulder.sub(lShoulder);
            // Every part uses the shoulder line as its cross axis, so the limbs share one twist
            // and only the bone direction differs.
            setFrame(cubes[Pose.TORSO], pelvis.add(neck).mul(0.5f), neck.sub(pelvis), shoulderAxis);
            Vec3 headUp = local.apply(Ragdoll.HEAD_TOP).sub(neck).normalized();
            setFrame(cubes[Pose.HEAD], neck.add(headUp.mul(0.30f)), headUp, shoulderAxis);
            setFrame(cubes[Pose.LEFT_ARM], lShoulder, lShoulder.sub(local.apply(Ragdoll.HAND_L)), shoulderAxis);
            setFrame(cubes[Pose.RIGHT_ARM], rShoulder, rShoulder.sub(local.apply(Ragdoll.HAND_R)), shoulderAxis);
            Vec3 lHip = local.apply(Ragdoll.HIP_L);
            Vec3 rHip = local.apply(Ragdoll.HIP_R);
            setFrame(cubes[Pose.LEFT_LEG], lHip, lHip.sub(local.apply(Ragdoll.FOOT_L)), shoulderAxis);
            setFrame(cubes[Pose.RIGHT_LEG], rHip, rHip.sub(local.apply(Ragdoll.FOOT_R)), shoulderAxis);

            if (sim.isLimp() && sim.isHardKnockdown()) {
                tintAll(p, makeTint(0xFF6600, 1.0f));  // orange
            }
            return p;
        }

        // Not limp — stop any active ragdoll.
        ragdoll.stop();


        // ----------------------------------------------------------------
        //  ROCKET PUNCH — locked nosedive with one fist extended downward.
        // ----------------------------------------------------------------
        if (sim.isRocketPunchDiving()) {
            punchTimer = 0f;
            cubes[Pose.TORSO].position.y  = 0.5f;
            cubes[Pose.TORSO].rotation.x  = 3.2915928f;

            cubes[Pose.HEAD].position    = new Vec3(0f, -0.30f, 0.15f);
            cubes[Pose.HEAD].rotation.x  = 3.3415928f;

            cubes[Pose.RIGHT_ARM].position    = new Vec3(0.15f, -1f, 0.2f);
            cubes[Pose.RIGHT_ARM].rotation.x  = 3.2415926f;
            cubes[Pose.LEFT_ARM].position    = new Vec3(-0.4f, 0.6f, -0.3f);
            cubes[Pose.LEFT_ARM].rotation    = new Vec3(-0.3f, 0f, 0.2f);

            cubes[Pose.LEFT_LEG].position    = new Vec3(-0.25f, 1.8f, 0f);
            cubes[Pose.LEFT_LEG].rotation    = new Vec3(-0.15f, 0f, -0.15f);
            cubes[Pose.RIGHT_LEG].position    = new Vec3(0.25f, 1.8f, 0f);
            cubes[Pose.RIGHT_LEG].rotation    = new Vec3(-0.15f, 0f, 0.15f);

            tintAll(p, makeTint(0xFF0000, 2.0f));
            return p;
        }

        if (sim.isPiledriving()) {
            punchTimer = 0f;
            cubes[Pose.TORSO].position.y  = 0.45f;
            cubes[Pose.TORSO].rotation.x  = 1.3499999f;            // pitched forward at the waist
            cubes[Pose.HEAD].position    = new Vec3(0f, 1.05f, 0.18f);
            cubes[Pose.HEAD].rotation.x  = 0.45f;                  // chin tucked down
            // Both arms reach forward and down.
            cubes[Pose.RIGHT_ARM].position    = new Vec3(0.35f, 0.35f, 0.7f);
            cubes[Pose.RIGHT_ARM].rotation    = new Vec3(-2.35f, 0f, -0.15f);
            cubes[Pose.LEFT_ARM].position    = new Vec3(-0.35f, 0.35f, 0.7f);
            cubes[Pose.LEFT_ARM].rotation    = new Vec3(-2.35f, 0f, 0.15f);
            // Legs tilted along with the body.
            cubes[Pose.LEFT_LEG].rotation.x  = 0.45f;
            cubes[Pose.RIGHT_LEG].rotation.x  = 0.45f;
tintAll(p, makeTint(0xFF0000, 1.8f));
            return p;
        }

        // ----------------------------------------------------------------
        //  AIR KICK — body pitched along the kick direction, one leg
        //  extended into the kick and the other tucked behind.
        // ----------------------------------------------------------------
        if (sim.isAirKickDashing()) {
            punchTimer = 0f;
            Vec3 kd = sim.airKickDirection();
            float hxy = FMath.hypot(kd.x, kd.y);
            // Yaw is updated only when the kick has horizontal motion; for a near-vertical dive
            // the previous yaw is kept, so the facing does not spin when atan2 gets two near-zero
            // arguments.
            if (hxy > 1e-4f) lastAirKickYaw = FMath.atan2(kd.x, kd.y);
            p.rootOverridesYaw = true;
            // Pitch comes from the kick's vertical component against its horizontal length, and it
            // is negated so that a downward kick pitches the root forward.
            p.rootRotation = new Vec3(-FMath.atan2(kd.z, hxy), lastAirKickYaw, 0f);

            cubes[Pose.TORSO].position   = new Vec3(0f, 0.32f, 0.2f);
            cubes[Pose.TORSO].rotation   = new Vec3(-0.42f, 0f, -0.08f);

            cubes[Pose.HEAD].position   = new Vec3(0f, 0.92f, 0.3f);
            cubes[Pose.HEAD].rotation   = new Vec3(0.24f, 0f, 0.04f);

            // Arms splay outward for balance.
            cubes[Pose.RIGHT_ARM].position   = new Vec3(0.48f, 0.76f, 0.16f);
            cubes[Pose.RIGHT_ARM].rotation   = new Vec3(0.18f, 0f, -0.62f);
            cubes[Pose.LEFT_ARM].position   = new Vec3(-0.46f, 0.8f, 0.08f);
            cubes[Pose.LEFT_ARM].rotation   = new Vec3(-0.04f, 0f, 0.42f);

            // Kicking leg extended; other leg stays tucked.
            cubes[Pose.RIGHT_LEG].position   = new Vec3(0.22f, -0.16f, 0.62f);
            cubes[Pose.RIGHT_LEG].rotation   = new Vec3(-1.55f, 0f, -0.08f);
            cubes[Pose.LEFT_LEG].position   = new Vec3(-0.22f, 0.14f, -0.18f);
            cubes[Pose.LEFT_LEG].rotation   = new Vec3(0.78f, 0f, 0.18f);

            tintAll(p, makeTint(0xFFB347, 1.7f));
            return p;
        }

        // Remember the last real mesh yaw so true dives stay stable if their
        // direction temporarily loses signal.
        lastAirKickYaw = in.yaw;

        // ----------------------------------------------------------------
        //  OVERCHARGE DASH — lock the pose into a violent barrel with the
        //  legs spinning like a propeller.
        // ----------------------------------------------------------------
        if (sim.isOverchargeDashing()) {
            punchTimer = 0f;
            float horizontalSpeed = FMath.hypot(in.velocity.x, in.velocity.y);
            // Spin speed grows with horizontal speed but the extra is capped at 36, so the leg
            // spin rate stays between 30 and 66 rad/s.
            float spin = t * (30f + Math.min(36f, horizontalSpeed * 0.16f));
            float wobble = Math.abs(FMath.sin(t * 18f));

            // Pulsing red-orange glow.
            float flash = 0.65f + wobble * 0.55f;
            tintAll(p, new Pose.Tint(1f, 0.08f + flash * 0.18f, 0.02f, 2.0f + flash * 1.4f));

            // Body compacts slightly so the motion reads as a dense corkscrew.
            cubes[Pose.TORSO].position = new Vec3(0f, 0.42f, -0.08f);
            cubes[Pose.TORSO].rotation = new Vec3(-0.18f, 0f, FMath.sin(spin * 0.25f) * 0.05f);
            cubes[Pose.HEAD].position = new Vec3(0f, 1.18f, 0.05f);
            cubes[Pose.HEAD].rotation = new Vec3(0.12f, 0f, -FMath.sin(spin * 0.25f) * 0.04f);

            // Both arms are swept out to keep the motion line readable at speed.
            cubes[Pose.RIGHT_ARM].position = new Vec3(0.68f, 0.99f, -0.08f);
            cubes[Pose.RIGHT_ARM].rotation = new Vec3(1.52f, 0.08f, 0.42f);
            cubes[Pose.LEFT_ARM].position = new Vec3(-0.68f, 0.99f, -0.08f);
            cubes[Pose.LEFT_ARM].rotation = new Vec3(1.52f, -0.08f, -0.42f);

            // The legs spin half a turn apart, forming a propeller silhouette.
            cubes[Pose.RIGHT_LEG].position = new Vec3(0.28f, -0.08f, 0.02f);
            cubes[Pose.RIGHT_LEG].rotation = new Vec3(spin, 0f, -0.10f);
            cubes[Pose.LEFT_LEG].position = new Vec3(-0.28f, -0.08f, 0.02f);
            cubes[Pose.LEFT_LEG].rotation = new Vec3(spin + (float)Math.PI, 0f, 0.10f);

            return p;
        }

        // ----------------------------------------------------------------
        //  HOLDING GRABBED — lock the pose with both arms raised.
        // ----------------------------------------------------------------
        if (sim.isHoldingGrabbed()) {
            punchTimer = 0f;
            cubes[Pose.RIGHT_ARM].position = new Vec3( 0.5f, 1.3f, 0.2f);
            cubes[Pose.RIGHT_ARM].rotation = new Vec3(-2.670354f, 0f, -0.2f);
            cubes[Pose.LEFT_ARM].position = new Vec3(-0.5f, 1.2f, 0.2f);
            cubes[Pose.LEFT_ARM].rotation = new Vec3(-2.5132742f, 0f, 0.2f);
            cubes[Pose.TORSO].rotation.x = -0.1f;
            cubes[Pose.HEAD].rotation.x = -0.2f;

            p.tints[Pose.LEFT_ARM] = makeTint(0xFF6600, 1.5f);
            p.tints[Pose.RIGHT_ARM] = makeTint(0xFF6600, 1.5f);
            return p;
        }

        // ----------------------------------------------------------------
        //  THROWING — lock the chest thrust pose.
        // ----------------------------------------------------------------
        if (sim.isThrowing()) {
            punchTimer = 0f;
            float tProgress = sim.throwProgress();
            // Over the throw the arms rotate by exactly π, from the raised hold angle (−2.67) to
            // about 0.47.
            float armRot = -2.670354f + tProgress * 3.1415927f;
            cubes[Pose.RIGHT_ARM].position = new Vec3( 0.5f, 1.3f - 0.5f * tProgress, 0.2f + 0.8f * tProgress);
            cubes[Pose.RIGHT_ARM].rotation = new Vec3(armRot, 0f, -0.2f);
            cubes[Pose.LEFT_ARM].position = new Vec3(-0.5f, 1.2f - 0.5f * tProgress, 0.2f + 0.8f * tProgress);
            cubes[Pose.LEFT_ARM].rotation = new Vec3(armRot, 0f, 0.2f);
            cubes[Pose.TORSO].rotation.x = tProgress * 0.4f;

            p.tints[Pose.LEFT_ARM] = makeTint(0xFF2200, 2.0f);
            p.tints[Pose.RIGHT_ARM] = makeTint(0xFF2200, 2.0f);
            return p;
        }

        // ----------------------------------------------------------------
        //  GRABBING — clear outstretched-arms reach.
        // ----------------------------------------------------------------
        if (sim.isGrabbing()) {
            punchTimer = 0f;
            float g = sim.grabProgress();
            float wave = FMath.sin(g * 3.1415927f) * 1.2f;
            cubes[Pose.RIGHT_ARM].position = new Vec3( 0.4f, 1.0f, 0.5f + wave);
            cubes[Pose.RIGHT_ARM].rotation = new Vec3(-1.8707964f, 0f, -0.2f);
            cubes[Pose.LEFT_ARM].position = new Vec3(-0.4f, 1.0f, 0.5f + wave);
            cubes[Pose.LEFT_ARM].rotation = new Vec3(-1.8707964f, 0f, 0.2f);
            cubes[Pose.TORSO].rotation.x = g * 0.3f;

            tintAll(p, makeTint(0xFFFF00, 1.0f));
            return p;
        }

        // ----------------------------------------------------------------
        //  LOCOMOTION BASE
        // ----------------------------------------------------------------
        boolean quickCharging = sim.charge() > 0f && punchTimer <= 0f;
        boolean quickRailingCharge = sim.isOverchargeDashCharging() && sim.charge() > 0f;

        if (punchTimer > 0f) {
            // Wind-up → lunge extending the right hand forward.
            float str = punchStrength;
            float zOff;
            if (punchTimer > 0.5f) {
                // First half of the timer (1→0.5): the fist lerps from a backward draw of
                // −0.5·strength to 1.5 forward. Second half: it retracts linearly from 1.5 back to
                // 0.
                float wt = (1f - punchTimer) / 0.5f;
                zOff = FMath.lerp(-0.5f * str, 1.5f, wt);
            } else {
                zOff = 1.5f * (punchTimer / 0.5f);
            }
            cubes[Pose.RIGHT_ARM].position = new Vec3( 0.7f, 1.0f, zOff);
            cubes[Pose.RIGHT_ARM].rotation.x = -(float)Math.PI / 2f - punchPitch;
            p.tints[Pose.RIGHT_ARM] = new Pose.Tint(1f, 0f, 0f, 1.5f * str, str);
            // Decay is scaled to 60 fps. Example: strength 1 removes 0.08 per frame, so the punch
            // lasts about 12.5 frames; stronger punches end faster.
            punchTimer = Math.max(0f, punchTimer - (0.03f + str * 0.05f) * dt60);
        } else if (quickCharging && !quickRailingCharge) {
            float ca = sim.charge();
            cubes[Pose.RIGHT_ARM].position = new Vec3(0.7f, 1.0f, -ca * 0.5f);
            cubes[Pose.RIGHT_ARM].rotation = new Vec3(-(float)Math.PI / 2f - in.pitch, 0f, 0f);
            p.tints[Pose.RIGHT_ARM] = new Pose.Tint(1f, 0f, 0f, ca * 1.5f, ca);

            float ct = sim.chargeTime();
            if (ct >= K.OVERCHARGE_WARNING_TIME) {
                float blink = (FMath.sin(t * TWO_PI * 6f) > 0f) ? 3.0f : 0.6f;
                tintAll(p, new Pose.Tint(1f, 0f, 0f, blink));
            } else if (ct >= K.CRITICAL_FIST_CHARGE_TIME) {
                float blink = (FMath.sin(t * TWO_PI * 4f) > 0f) ? 2.2f : 0.8f;
                p.tints[Pose.RIGHT_ARM] = new Pose.Tint(1f, 0f, 0f, blink);
            } else if (ct > 1.5f) {
                float pulse = 0.5f + 0.5f * FMath.sin(t * 8f);
                p.tints[Pose.RIGHT_ARM] = new Pose.Tint(1f, 0.35f * (1f - pulse), 0f, 1.5f + pulse);
            }
        }

        if (quickRailingCharge) {
            float ct = Math.max(0f, sim.chargeTime());
            // Overcharge build-up is mapped from 1..10 s of charge time to 0..1 and passed through
            // smoothstep for pose size and a power curve for spin speed. Example: ct 5.5 gives
            // f=0.5, burst 0.5, and speed ≈0.18.
            float f = FMath.clamp01((ct - 1f) / 9f);
            float burst = f * f * (3f - 2f * f);
            float speed = FMath.pow(f, 2.45f);
            boolean maxCharge = ct >= 10f;
            float spinRate = 1.35f + speed * 34f;
            float spin = t * (maxCharge ? spinRate * 1.35f : spinRate);
            float leg = 0.07f + burst * 0.98f;
            float arm = 0.28f + burst * 1.28f;

            cubes[Pose.TORSO].position.y = 0.42f;
            cubes[Pose.TORSO].rotation.x = -0.08f - burst * 0.12f;
            cubes[Pose.HEAD].position.y = 1.22f;
            cubes[Pose.RIGHT_ARM].position = new Vec3(0.68f, 0.99f, -0.02f - burst * 0.08f);
            cubes[Pose.LEFT_ARM].position = new Vec3(-0.68f, 0.99f, -0.02f - burst * 0.08f);
            cubes[Pose.RIGHT_LEG].position = new Vec3(0.28f, -0.08f, 0.02f);
            cubes[Pose.LEFT_LEG].position = new Vec3(-0.28f, -0.08f, 0.02f);

            // At full charge the legs spin without limit like a propeller, half a turn apart;
            // below full charge they only oscillate with amplitude leg.
            if (maxCharge) {
                cubes[Pose.RIGHT_LEG].rotation.x = spin;
                cubes[Pose.LEFT_LEG].rotation.x = spin + (float)Math.PI;
                cubes[Pose.RIGHT_ARM].rotation = new Vec3(FMath.sin(spin + (float)Math.PI) * 1.55f, 0.08f, 0.42f);
                cubes[Pose.LEFT_ARM].rotation = new Vec3(FMath.sin(spin) * 1.55f, -0.08f, -0.42f);
            } else {
                cubes[Pose.RIGHT_LEG].rotation.x = FMath.sin(spin) * leg;
                cubes[Pose.LEFT_LEG].rotation.x = -FMath.sin(spin) * leg;
                cubes[Pose.RIGHT_ARM].rotation = new Vec3(FMath.sin(spin + (float)Math.PI) * arm, 0.08f, 0.28f + burst * 0.14f);
                cubes[Pose.LEFT_ARM].rotation = new Vec3(FMath.sin(spin) * arm, -0.08f, -0.28f - burst * 0.14f);
            }
            cubes[Pose.RIGHT_LEG].rotation.z = -0.08f;
            cubes[Pose.LEFT_LEG].rotation.z = 0.08f;

            float heat = 0.5f + 0.5f * FMath.sin(t * (6f + 18f * f));
            tintAll(p, new Pose.Tint(1f, 0.25f * (1f - f), 0.02f, (0.40f + 1.6f * f) * (0.6f + 0.4f * heat)));
        } else {
            // Locomotion runs only when there is no overcharge charge, so the gait state does not
            // advance during it.
            applyGroundMovement(p, sim, in, quickCharging || punchTimer > 0f);
        }

        // Charge-ready flash; otherwise pulse while an instant charge is ready
        if (chargeReadyFlash > 0f) {
            // Flash strength fades linearly from 1 at trigger time (0.3 s) down to 0.
            float flashF = chargeReadyFlash / 0.3f;
            p.tints[Pose.RIGHT_ARM] = makeTint(0xFFFF44, 3.0f * flashF);
            cubes[Pose.RIGHT_ARM].scale = 1f + 0.15f * flashF;
        } else if (sim.instantChargeReady()) {
            float glowPulse = 0.72f + 0.42f * Math.abs(FMath.sin(12.5f * t));
            float whitenPulse = 0.45f * Math.abs(FMath.sin(18f * t));
            float green = FMath.lerp(0.847f, 1f, whitenPulse);
            float blue = FMath.lerp(0.302f, 1f, whitenPulse);
            p.tints[Pose.RIGHT_ARM] = new Pose.Tint(1f, green, blue, 1.9f + 1.8f * glowPulse);
        }

        // Parry-ready sparkle
        if (parryReadyFlash > 0f) {
            float flashF = parryReadyFlash / 0.4f;
            p.tints[Pose.LEFT_ARM] = makeTint(0x3333FF, 3.0f * flashF);
            cubes[Pose.LEFT_ARM].scale = 1f + 0.15f * flashF;
        }

        // Parry shield pose: blue tint
        if (sim.isParrying()) {
            tintAll(p, makeTint(0x3333FF, 1.5f));
            p.shirtHidden = true;
        }

        return p;
    }
    /**
     * Public per-frame entry point. It builds the base pose and then applies overlays in order:
     * charge strobe, damage flash, impact frame, parry. Each later overlay overwrites the tints of
     * the ones before it.
     */
    public Pose update(SimView sim, PoseInput in) {
        Pose p = build(sim, in);
        float t = in.time;

        // Charge strobe at higher charge levels
        if (!sim.isLimp() && !in.forceRagdoll) {
            float ct = sim.chargeTime();
            boolean railingCharge = sim.isOverchargeDashCharging() && sim.charge() > 0f;
            if (sim.charge() > 0f && !railingCharge) {
                if (ct >= K.CRITICAL_FIST_CHARGE_TIME && FMath.sin(t * 4f * TWO_PI) > 0f) {
                    tintAll(p, makeTint(0xFF0000, 1.8f));
                }
                // Applied after the 7 s strobe, so from 9 s the faster and brighter strobe wins on
                // frames where both are on.
                if (ct >= K.OVERCHARGE_WARNING_TIME && FMath.sin(t * 10.5f * TWO_PI) > 0f) {
                    tintAll(p, makeTint(0xFF0000, 3.0f));
                }
            }

            if (railingCharge) {
                float flicker = Math.abs(FMath.sin(18f * t));
                if (ct >= 10f) {
                    tintAll(p, new Pose.Tint(1f, 0.24f + 0.14f * flicker, 0.04f, 0.95f + 0.55f * flicker));
                } else {
                    float f = FMath.clamp01((ct - 1f) / 9f);
                    float speed = FMath.pow(f, 2.35f);
                    tintAll(p, new Pose.Tint(1f,
                        0.42f - 0.14f * speed,
                        0.10f - 0.05f * speed,
                        0.80f * speed + Math.abs(FMath.sin(9f * t)) * (0.02f + 0.13f * speed) + 0.001f));
                }
            }
        }

        // Damage flash
        if (damageFlashFrames > 0f) {
            // Counts down in 60 fps frames, so 10 frames is about 0.167 s whatever the frame rate.
            damageFlashFrames -= in.dt * 60f;
            tintAll(p, makeTint(0xFF3333, 1.0f));
        }

        // Cinematic impact freeze frame: a very short all-white punch tint.
        if (impactFrameTimer > 0f) {
            // ff runs 0→1 as the freeze frame elapses, dimming the white from 1.9 to 1.25. The
            // 1e-4 floor guards against a zero duration after a reset.
            float ff = 1f - impactFrameTimer / Math.max(1e-4f, impactFrameDuration);
            impactFrameTimer -= in.dt;
            tintAll(p, makeTint(0xFFFFFF, 1.9f - ff * 0.65f));
            // The flip rotation is suppressed for the length of the impact frame.
            p.flipAngle = 0f;
        }

        // Parry shield pose: blue tint
        if (sim.isParrying()) {
            tintAll(p, makeTint(0x3333FF, 1.5f));
            p.shirtHidden = true;
        }

        return p;
    }
}
