/*
 * Simulates one player body's movement and combat state from per-tick input and an environment
 * snapshot, producing a velocity and a list of events for the host. Each tick copies the input and
 * environment and counts buffered tap punches. It then runs timers, ground support, parry, grab,
 * charge and punch, special moves, landing slide, walking control, rocket-flight steering, wall
 * contact and gravity, in that order; death, hit freeze, host-driven limpness and ragdoll each
 * return early and skip the rest. The moves share many flags and timers that gate one another, so
 * setting or clearing one changes what the others allow. Host callbacks such as onHitByAttack,
 * onAirKickHit, onRailingHit, onGrabCaught and resolveDiveImpact feed collision and hit results
 * back between ticks, and events pile up in one list that the Sim itself never clears.
 */
package tallera.sim;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Pure gameplay simulation.
 *
 * <p>No rendering and no clock reads: {@link #tick} advances the state by a fixed 60 Hz step
 * and reports what happened through {@link #events()}.
 */
public final class Sim implements SimView {
    /**
     * Ramps speed from startSpeed toward rampSpeed over rampTime through FMath.smoothstep01, then
     * keeps growing linearly past rampTime with no cap. Negative time counts as zero and rampTime
     * is floored at 0.001 so the division cannot blow up. With start 10, ramp 20 and rampTime 1,
     * time 2 gives progress 2 and returns 10 + 10 × 2 = 30, so the dive and piledriver speeds
     * built on it keep rising for as long as those moves last.
     */
    private static float unboundedRampSpeedAtTime(float time, float startSpeed, float rampSpeed, float rampTime) {
        float progress = Math.max(0.0F, time) / Math.max(0.001F, rampTime);
        float delta = rampSpeed - startSpeed;
        if (progress <= 1.0F) {
            return startSpeed + delta * FMath.smoothstep01(progress);
        }
        return startSpeed + delta * progress;
    }

    /**
     * Clamps progress to 0..1, raises it to the power 0.72, which lifts low values, then applies
     * the cubic e·e·(3 − 2e). An input of 0.5 becomes about 0.61 after the power and about 0.66
     * after the cubic; 0 and 1 map to themselves.
     */
    private static float smoothOverchargeDashProgress(float progress) {
        float early = FMath.pow(FMath.clamp01(progress), 0.72F);
        return early * early * (3.0F - 2.0F * early);
    }

    /**
     * Maps charge time linearly onto 0..1 over a nine-second window that starts at
     * OVERCHARGE_DASH_RELEASE_MIN_CHARGE_TIME. Charge held 4.5 s past that minimum gives 0.5,
     * anything at or below the minimum gives 0, and anything nine or more seconds past it gives 1.
     */
    private static float overchargeDashChargeProgress(float chargeTime) {
        float window = Math.max(0.001F, 9.0F);
        return FMath.clamp01((Math.max(0.0F, chargeTime) - K.OVERCHARGE_DASH_RELEASE_MIN_CHARGE_TIME) / window);
    }

    /**
     * The same curve sets the dash launch speed and is reported as the strength of the
     * RailingStart and RailingBounce events, so changing it changes both the movement and what the
     * host receives.
     */
    public static float railingTuningProgress(float chargeTime) {
        return smoothOverchargeDashProgress(overchargeDashChargeProgress(chargeTime));
    }

    /**
     * A release right at the minimum charge time travels at RAILING_MIN_TRAVEL_SPEED; one held
     * nine or more seconds longer reaches RAILING_MAX_TRAVEL_SPEED, with the curve above shaping
     * everything in between.
     */
    public static float railingTravelSpeed(float chargeTime) {
        return FMath.lerp(K.RAILING_MIN_TRAVEL_SPEED, K.RAILING_MAX_TRAVEL_SPEED,
                railingTuningProgress(chargeTime));
    }


    /**
     * Public tunables that reset keeps. walkSpeed sets walking speed, the slide start and hand-off
     * thresholds, and the sprint speeds used by the ground punch hop and the charged slide.
     */
    public float walkSpeed = K.BASE_WALK_SPEED;
    public float maxHealth = K.BASE_HEALTH;

    /**
     * input is this tick's copy of the caller's Input and env this tick's Environment copy; every
     * helper reads them rather than querying anything outside.
     */
    private Input input = new Input();
    private Input prevInput = new Input();
    private Environment env = new Environment();
    /**
     * vel is the velocity being built this tick. preStepVel holds the sample taken by the previous
     * updateSupport call and is used to recover horizontal speed lost on the landing tick.
     */
    private Vec3 vel = new Vec3();
    private Vec3 preStepVel = new Vec3();
    private List<Event> events = new ArrayList<>();

    /**
     * grounded follows the environment's support flag unless takeoff grace and upward speed
     * override it. Both air timers reset on support and grow by dt otherwise, and
     * takeoffGraceTimer is armed by launches so the launch tick is not read as a landing.
     */
    private boolean grounded = true;
    private boolean wasGrounded = true;
    private float airborneDuration = 0.0F;
    private float timeSinceGroundSupport = 0.0F;
    private float takeoffGraceTimer = 0.0F;
    private float recentWallContactTimer = 0.0F;

    /**
     * charge rises from 0 to 1, while chargeTime keeps counting past full and drives the critical,
     * overcharge and railing thresholds. sprintChargeTimer counts only while fully charged, and
     * pendingTapPunchCount buffers taps counted from the input's tapPunchSeq.
     */
    private float charge = 0;
    private float chargeTime = 0;
    private float sprintChargeTimer = 0;
    private boolean chargeStartedAirborne = false;
    private boolean wasFullyChargedLastTick = false;
    private boolean suppressChargeUntilRelease = false;
    private float punchCooldown = 0;
    private int pendingTapPunchCount = 0;
    private int lastTapPunchSeq = 0;
    private boolean tapSeqInitialised = false;
    private float lastPunchStrength = 0;
    private float lastChargeTime = 0;
    private float lastPunchSprintTimer = 0;
    private boolean selfParryInstantChargeReady = false;
    private float selfParryInstantChargeTimer = 0;
    private boolean overchargeWarningSent = false;

    /**
     * Railing-dash charge eligibility is rebuilt each time the railing intent is first seen. The
     * dash fields hold direction, speed and the charge time at launch while the dash runs.
     */
    private boolean overchargeDashStationaryEligible = false;
    private boolean overchargeDashIntentLatched = false;
    private boolean overchargeDashMoveIntentDisqualified = false;
    private float overchargeDashMoveIntentTimer = 0;
    private float overchargeDashActivationTimer = 0;
    private float overchargeDashSupportGapTimer = 0;
    private boolean isOverchargeDashing = false;
    private boolean overchargeDashMegaBoostActive = false;
    private float overchargeDashMegaBoostInputTime = 0;
    private boolean overchargeDashMegaBoostInputConsumed = false;
    private float overchargeDashImpactParryTimer = 0;
    private Vec3 overchargeDashDir = new Vec3();
    private float overchargeDashSpeed = 0;
    private float overchargeDashLaunchChargeTime = 0;

    /**
     * Each of these counts down in updateTimers. While positive, canApplyMovementController stays
     * false, so the velocity set by the critical dash or knockback is not blended away by walking
     * control.
     */
    private float criticalDashTimer = 0;
    private float knockbackTimer = 0;
    private float hitFreezeTimer = 0;

    /**
     * Covers the upward rocket launch, steered flight afterwards and the dive bomb.
     * momentumOnlyFlight marks flights begun through beginMomentumFlight, and
     * hasUsedRocketPunchInAir allows one rocket launch until a landing or a rebound refreshes it.
     */
    private boolean hasUsedRocketPunchInAir = false;
    private boolean isRocketPunchAscending = false;
    private float rocketPunchAscentCharge = 0;
    private float rocketPunchAscentTimer = 0;
    private boolean inRocketPunchFlight = false;
    private boolean momentumOnlyFlight = false;
    private float rocketPunchLaunchSpeed = 0;
    private boolean isRocketPunchDiving = false;
    private float rocketPunchInitialSpeed = 0;
    private float rocketPunchCharge = 0;
    private float rocketPunchDiveTimer = 0;
    private float rocketPunchDiveSpeed = 0;
    private float rocketPunchStartZ = 0;
    private boolean rocketPunchHorizontalBoostActive = false;
    private Vec3 rocketPunchBoostVel = new Vec3();
    private boolean awaitingDiveResolution = false;

    /**
     * The air kick's speed follows airKickDashSpeedAtTime scaled from airKickDashInitialSpeed.
     * Homing is allowed only when the lock timer completed during the charge and the host keeps
     * reporting a valid target.
     */
    private boolean isAirKickDashing = false;
    private boolean dashCancelMomentumActive = false;
    private float airKickDashCharge = 0;
    private float airKickDashTimer = 0;
    private float airKickDashMomentumScale = 0;
    private float airKickDashInitialSpeed = 0;
    private float airKickDashSpeed = 0;
    private Vec3 airKickDir = new Vec3();
    private boolean airKickHomingValid = false;
    private Vec3 airKickHomingTarget = new Vec3();
    private boolean airKickLockOnTarget = false;
    private float airKickLockTimer = 0;
    private boolean airKickLocked = false;

    /**
     * A surface parry rebounds off contacts; a standing parry earns endlag unless something marks
     * it successful. previousParryInput provides press edges across ticks.
     */
    private boolean isParrying = false;
    private boolean parryIsSurface = false;
    private float parryTimer = 0;
    private boolean parrySucceededThisWindow = false;
    private float parryCooldown = 0;
    private float parryEndlag = 0;
    private boolean previousParryInput = false;
    private float standingGroundSelfParryBufferTimer = 0;

    /**
     * The grab runs as lunge (isGrabbing), hold (isHoldingGrabbed), throw timer and optional
     * piledriver. grabInputBufferTimer lets a press count for a short time while the grab is still
     * blocked.
     */
    private boolean isGrabbing = false;
    private float grabTimer = 0;
    private float grabYaw = 0;
    private boolean grabStartedAirborne = false;
    private float grabCooldown = 0;
    private float grabInputBufferTimer = 0;
    private float grabSuppressTimer = 0;
    private boolean isHoldingGrabbed = false;
    private float grabHoldTimer = 0;
    private float throwTimer = 0;
    private boolean isPiledriving = false;
    private float piledriverTimer = 0;
    private boolean previousGrabInput = false;
    private boolean grabCritical = false;

    /**
     * Touchdown queues a candidate with the landing velocity. A running slide keeps its own
     * direction, speed and elapsed time, which drive the coast-out.
     */
    private boolean isSliding = false;
    private boolean landingSlideCandidate = false;
    private Vec3 landingSlideCandidateVel = new Vec3();
    private float landingSlideCandidateTimer = 0;
    private boolean landingSlideCandidateFromDashCancel = false;
    private float landingSlideDirX = 0;
    private float landingSlideDirY = 0;
    private float landingSlideSpeed = 0;
    private float landingSlideCoastStartSpeed = 0;
    private float landingSlideElapsed = 0;
    private boolean landingSlideChargedPunchActive = false;

    /**
     * Recovery needs limpTimer and hardKnockdownTimer both run out and speed below the recovery
     * threshold, or 12 s elapsed. Air tech and midair parry are each usable once per ragdoll.
     */
    private boolean isLimp = false;
    private float limpTimer = 0;
    private float ragdollElapsed = 0;
    private float hardKnockdownTimer = 0;
    private boolean airTechUsed = false;
    private float airTechLaunchTimer = 0;
    private float airTechInvulnTimer = 0;
    private boolean midairParryUsedThisRagdoll = false;
    private float midairParryWindowTimer = 0;
    private float midairParryInvulnTimer = 0;
    private float collisionDamageCooldown = 0;
    private boolean airTechInputLatched = false;
    private boolean enteredHardKnockdown = false;
    private boolean ragdollDamageSuppressed = false;
    /**
     * Public switch: when false, air kick whiffs and whiffed dives do not put the body into
     * ragdoll.
     */
    public boolean whiffKnockdowns = true;
    private boolean lastSurfaceParryFloor = false;
    private boolean airTechFromHardKnockdown = false;
    private float flipTimer = 0;

    /**
     * Restores every instance field to its initial value, keeping walk speed, max health and the
     * event list.
     */
    public void reset() {
        // Walk speed and max health are tunables that survive a reset, and the event list is the
        // caller's to drain; every other non-static field is copied from a freshly built instance.
        float keepWalk = walkSpeed, keepHealth = maxHealth;
        List<Event> keepEvents = events;
        // A freshly built Sim supplies the initial values, so any field given an initialiser is
        // reset without further changes to this method.
        Sim fresh = new Sim();
        try {
            for (Field f : Sim.class.getDeclaredFields()) {
                // Static members are left alone; only per-instance state is copied.
                if (!Modifier.isStatic(f.getModifiers())) {
                    // Object fields are assigned by reference, so this instance takes over the
                    // fresh instance's vectors and lists; the event list reference is then put
                    // back below.
                    f.set(this, f.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            // Sim reading its own declared fields passes Java's reflective access check, so this
            // only turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        walkSpeed = keepWalk;
        maxHealth = keepHealth;
        events = keepEvents;
    }

    @Override public Vec3 velocity() { return vel.copy(); }

    public void setVelocity(Vec3 velocity) { vel = velocity.copy(); }

    public List<Event> events() { return events; }

    /** Adds an external velocity impulse. */
    public void applyImpulseVelocity(Vec3 delta) { vel.addLocal(delta); }

    @Override public float charge() { return charge; }
    @Override public float chargeTime() { return chargeTime; }
    public float sprintChargeTimer() { return sprintChargeTimer; }
    public boolean isCharging() { return charge > 0; }
    @Override public boolean instantChargeReady() { return selfParryInstantChargeReady; }
    @Override public boolean isParrying() { return isParrying; }
    @Override public float parryCooldown() { return parryCooldown; }
    public float parryEndlag() { return parryEndlag; }
    @Override public boolean isGrounded() { return grounded; }
    @Override public boolean isSliding() { return isSliding; }
    @Override public boolean isLimp() { return isLimp; }
    /**
     * Hard knockdown has no flag of its own; it is derived from the timer, so clearing the timer
     * ends it.
     */
    @Override public boolean isHardKnockdown() { return hardKnockdownTimer > 0; }
    @Override public boolean isGrabbing() { return isGrabbing; }
    /**
     * grabTimer counts down from PLAYER_GRAB_SWIPE_DURATION, so progress runs from 0 at the start
     * of the lunge to 1 at its end, and reads 1 once endGrab zeroes the timer.
     */
    @Override public float grabProgress() { return 1.0F - FMath.clamp01(grabTimer / K.PLAYER_GRAB_SWIPE_DURATION); }
    public boolean grabStartedAirborne() { return grabStartedAirborne; }
    @Override public boolean isHoldingGrabbed() { return isHoldingGrabbed; }
    /**
     * Reports 0 when no throw is running rather than 1, so a finished throw and no throw look the
     * same.
     */
    @Override public float throwProgress() { return throwTimer > 0.0F
            ? 1.0F - FMath.clamp01(throwTimer / K.PLAYER_GRAB_THROW_DURATION) : 0.0F; }
    @Override public boolean isThrowing() { return throwTimer > 0; }
    @Override public boolean isPiledriving() { return isPiledriving; }
    @Override public boolean isRocketPunchAscending() { return isRocketPunchAscending; }
    public float rocketAscentTimer() { return rocketPunchAscentTimer; }
    public float rocketAscentCharge() { return rocketPunchAscentCharge; }
    public boolean inRocketPunchFlight() { return inRocketPunchFlight; }
    @Override public boolean isRocketPunchDiving() { return isRocketPunchDiving; }
    public float diveSpeed() { return rocketPunchDiveSpeed; }
    @Override public boolean isAirKickDashing() { return isAirKickDashing; }
    @Override public Vec3 airKickDirection() { return airKickDir.copy(); }
    public float airKickSpeed() { return airKickDashSpeed; }
    public float airKickCharge() { return airKickDashCharge; }
    /**
     * Fraction of AIR_KICK_TARGET_LOCK_SECONDS accumulated during the current charge, clamped to 1
     * once the lock is complete.
     */
    @Override public float airKickLockProgress() { return FMath.clamp01(airKickLockTimer / K.AIR_KICK_TARGET_LOCK_SECONDS); }
    @Override public boolean isOverchargeDashing() { return isOverchargeDashing; }
    @Override public boolean isOverchargeDashMegaBoosted() { return overchargeDashMegaBoostActive; }
    public float overchargeDashSpeed() { return overchargeDashSpeed; }
    @Override public float overchargeDashLaunchChargeTime() { return overchargeDashLaunchChargeTime; }
    public Vec3 overchargeDashDirection() { return overchargeDashDir.copy(); }
    public boolean isCriticalDashing() { return criticalDashTimer > 0; }
    public float knockbackTimer() { return knockbackTimer; }
    @Override public float flipTimer() { return flipTimer; }
    /**
     * Either the air-tech or the midair-parry invulnerability timer is enough; onHitByAttack
     * ignores hits while this holds.
     */
    @Override public boolean isInvulnerable() { return airTechInvulnTimer > 0 || midairParryInvulnTimer > 0; }
    public float hitFreezeTimer() { return hitFreezeTimer; }
    @Override public float ragdollTime() { return ragdollElapsed; }

    /**
     * False exactly when env reports host-limp or dead, the two cases in which tick returns before
     * running any of the movement steps.
     */
    public boolean wantsVelocityControl() { return !env.hostLimp && !env.dead; }

    /**
     * The host reports each tick whether aim rests on a target; the charge loop accumulates lock
     * time only while this stays true.
     */
    public void setAirKickLockCandidate(boolean onTarget) { airKickLockOnTarget = onTarget; }

    /**
     * Takes the longer of the current and new freeze, so a short freeze never cuts an active
     * longer one.
     */
    public void addHitFreeze(float seconds) {
        hitFreezeTimer = Math.max(hitFreezeTimer, seconds);
    }

    /**
     * Every event is stamped with this tick's env.position; contact-type events overwrite the
     * position with the contact point afterwards.
     */
    private Event emitEvent(EventType type) {
        Event e = new Event();
        e.type = type;
        e.position = env.position.copy();
        events.add(e);
        return e;
    }

    private void emit(EventType type) { emit(type, 0.0F, 0.0F, false, 0); }

    /**
     * kind carries the parry kind for parry events and is 0 otherwise; strength, value and flag
     * mean different things per event type.
     */
    private void emit(EventType type, float strength, float value, boolean flag, int kind) {
        Event e = emitEvent(type);
        e.strength = strength;
        e.value = value;
        e.flag = flag;
        e.kind = kind;
    }

    /**
     * Coyote-style test: grounded counts, rising faster than 1 rules it out, otherwise support
     * lost within windowSeconds or clearance within GROUND_SUPPORT_CLEARANCE_EPSILON still counts.
     * With a 0.3 s window, 0.2 s after walking off a ledge at vz −3 still qualifies.
     */
    public boolean isGroundedForAction(float windowSeconds) {
        if (grounded) return true;
        if (vel.z > 1.0F) return false;
        return timeSinceGroundSupport <= windowSeconds || env.groundClearance <= K.GROUND_SUPPORT_CLEARANCE_EPSILON;
    }

    /**
     * Needs clearance at least AIR_KICK_MIN_GROUND_CLEARANCE and more than 0.09 s without support,
     * so in the first 0.09 s after leaving the ground the airborne-only punch variants are
     * unavailable.
     */
    @Override public boolean isAirborneForFullChargePunch() {
        return !grounded && env.groundClearance >= K.AIR_KICK_MIN_GROUND_CLEARANCE && timeSinceGroundSupport > 0.09F;
    }

    /**
     * True while a full charge is held and usable; the walking controller reads it to apply charge
     * sprint speed.
     */
    public boolean isHoldingFullChargePunch() {
        return input.charging
                && !input.grabbing
                && !suppressChargeUntilRelease
                && charge >= 1.0F
                && !isParrying
                && !isLimp
                && parryEndlag <= 0.0F;
    }

    /** Advance the full gameplay simulation by one fixed 60 Hz tick. */
    public void tick(Input aInput, Environment aEnv) {
        // Every timer and integration step below uses this constant step, never a measured frame
        // time.
        float dt = K.SIMULATION_DT;

        prevInput = input;
        input = aInput.copy();
        env = aEnv.copy();

        // The first tick adopts the current sequence value as the baseline, so presses counted
        // before this Sim existed are not replayed.
        if (!tapSeqInitialised) {
            lastTapPunchSeq = aInput.tapPunchSeq;
            tapSeqInitialised = true;
        }
        // The sequence is compared as an unsigned counter: a rise adds the number of new presses,
        // capped at MAX_BUFFERED_TAP_PUNCHES, so going from 5 to 7 adds 2. A drop, as after a
        // counter restart, discards the buffer.
        if (Integer.compareUnsigned(aInput.tapPunchSeq, lastTapPunchSeq) > 0) {
            int delta = aInput.tapPunchSeq - lastTapPunchSeq;
            pendingTapPunchCount = Math.min(K.MAX_BUFFERED_TAP_PUNCHES, pendingTapPunchCount + delta);
        } else if (Integer.compareUnsigned(aInput.tapPunchSeq, lastTapPunchSeq) < 0) {
            pendingTapPunchCount = 0;
        }
        lastTapPunchSeq = aInput.tapPunchSeq;

        // Death resets everything, but held parry and grab buttons and the tap sequence carry
        // over, so a button still held from before death is not read as a fresh press and old taps
        // are not replayed.
        if (env.dead) {
            boolean parryHeld = input.parrying, grabHeld = input.grabbing;
            int seq = lastTapPunchSeq;
            reset();
            previousParryInput = parryHeld;
            previousGrabInput = grabHeld;
            lastTapPunchSeq = seq;
            tapSeqInitialised = true;
            return;
        }

        // Hit freeze skips the whole step: no other timer, velocity or flag changes, and the
        // button history stays as it was, so a press made during the freeze still counts as an
        // edge on the first unfrozen tick. Taps are still counted above.
        if (hitFreezeTimer > 0.0F) {
            hitFreezeTimer = Math.max(0.0F, hitFreezeTimer - dt);
            return;
        }

        // Timers tick before support so the takeoff check sees this tick's grace value, and
        // support must run before any move reads grounded.
        updateTimers(dt);
        updateSupport(dt);

        // While the host drives the body as limp, charge, buffered taps and every move are dropped
        // each tick and no velocity step runs. Button history is still recorded so that a later
        // release creates no false edges.
        if (env.hostLimp) {
            clearNormalPunchCharge();
            pendingTapPunchCount = 0;
            if (isAirKickDashing) stopAirKickDash();
            if (isOverchargeDashing) stopOverchargeDash(false);
            isRocketPunchDiving = false;
            isRocketPunchAscending = false;
            inRocketPunchFlight = false;
            if (isGrabbing || isHoldingGrabbed) endGrab(true);
            stopLandingSlide();
            previousParryInput = input.parrying;
            previousGrabInput = input.grabbing;
            return;
        }

        // Ragdoll replaces the normal pipeline; updateLimp does its own collision response and
        // gravity, so integrateGravity must not run as well.
        if (isLimp) {
            updateLimp(dt);
            previousParryInput = input.parrying;
            previousGrabInput = input.grabbing;
            return;
        }

        // Order matters: parry runs before grab so a parry press can cancel a lunge this tick, and
        // charge runs before special moves so a dive or dash that just started is advanced at
        // once. The slide and walking controller then set horizontal velocity, wall contact strips
        // the into-wall part, and gravity comes last.
        updateParryInput(dt);
        updateGrab(dt);
        updateChargeAndPunch(dt);
        updateSpecialMoves(dt);
        updateLandingSlide(dt);
        if (canApplyMovementController()) updateWalkingVelocityController();
        updateRocketFlightControl();
        resolveStaticContact();
        integrateGravity(dt);

        // Button history is updated only here and on the early-return paths, so every step above
        // sees the same press edges.
        previousParryInput = input.parrying;
        previousGrabInput = input.grabbing;
    }

    private void updateTimers(float dt) {
        // Each cooldown and window counts down by dt and clamps at zero, which keeps the "> 0" and
        // "<= 0" checks elsewhere exact.
        punchCooldown = Math.max(0.0F, punchCooldown - dt);
        parryCooldown = Math.max(0.0F, parryCooldown - dt);
        parryEndlag = Math.max(0.0F, parryEndlag - dt);
        knockbackTimer = Math.max(0.0F, knockbackTimer - dt);
        criticalDashTimer = Math.max(0.0F, criticalDashTimer - dt);
        grabCooldown = Math.max(0.0F, grabCooldown - dt);
        grabSuppressTimer = Math.max(0.0F, grabSuppressTimer - dt);
        grabInputBufferTimer = Math.max(0.0F, grabInputBufferTimer - dt);
        throwTimer = Math.max(0.0F, throwTimer - dt);
        airTechLaunchTimer = Math.max(0.0F, airTechLaunchTimer - dt);
        airTechInvulnTimer = Math.max(0.0F, airTechInvulnTimer - dt);
        midairParryInvulnTimer = Math.max(0.0F, midairParryInvulnTimer - dt);
        midairParryWindowTimer = Math.max(0.0F, midairParryWindowTimer - dt);
        recentWallContactTimer = Math.max(0.0F, recentWallContactTimer - dt);
        takeoffGraceTimer = Math.max(0.0F, takeoffGraceTimer - dt);
        flipTimer = Math.max(0.0F, flipTimer - dt);
        collisionDamageCooldown = Math.max(0.0F, collisionDamageCooldown - dt);
        hardKnockdownTimer = Math.max(0.0F, hardKnockdownTimer - dt);
        overchargeDashImpactParryTimer = Math.max(0.0F, overchargeDashImpactParryTimer - dt);
        // The instant-charge grant is timed: it clears after SELF_PARRY_INSTANT_CHARGE_DURATION
        // unless a release spends it first.
        if (selfParryInstantChargeReady) {
            selfParryInstantChargeTimer -= dt;
            if (selfParryInstantChargeTimer <= 0.0F) {
                clearSelfParryInstantCharge();
            }
        }
        // A standing look-down parry that found no ground is retried here each tick until it
        // bounces or the buffer runs out. The retry still runs on the tick the buffer reaches
        // zero, so a buffer of exactly one dt gets one more try.
        if (standingGroundSelfParryBufferTimer > 0.0F) {
            standingGroundSelfParryBufferTimer = Math.max(0.0F, standingGroundSelfParryBufferTimer - dt);
            if (tryApplyStandingGroundSelfParryBounce()) {
                standingGroundSelfParryBufferTimer = 0.0F;
            }
        }
    }

    private void updateSupport(float dt) {
        Vec3 olderVel = preStepVel;
        preStepVel = vel.copy();
        // Uses the faster horizontal velocity of the two samples together with the current
        // vertical speed; an older (10, 0) and a current (3, 4) give (10, 0, vel.z).
        Vec3 landingVel = FMath.hypot(olderVel.x, olderVel.y) > FMath.hypot(vel.x, vel.y)
                ? new Vec3(olderVel.x, olderVel.y, vel.z)
                : vel.copy();

        // Inside the takeoff grace, rising faster than 0.5 overrides reported support, so the tick
        // after a launch does not land and zero the upward speed.
        boolean takingOff = takeoffGraceTimer > 0.0F && vel.z > 0.5F;
        boolean support = env.groundSupport && !takingOff;
        wasGrounded = grounded;
        grounded = support;

        if (support) {
            // An ordinary touchdown queues a slide candidate after enough airtime or a dash cancel
            // and refreshes the rocket and flight flags. Dive, air kick and piledriver landings
            // skip this because updateSpecialMoves resolves them.
            if (!wasGrounded) {
                boolean specialLanding = isRocketPunchDiving || isAirKickDashing || isPiledriving;
                if (!specialLanding) {
                    if (airborneDuration >= K.LANDING_SLIDE_MIN_AIR_TIME || dashCancelMomentumActive) {
                        queueLandingSlideCandidate(landingVel, dashCancelMomentumActive);
                    }
                    hasUsedRocketPunchInAir = false;
                    isRocketPunchAscending = false;
                    rocketPunchAscentTimer = 0.0F;
                    inRocketPunchFlight = false;
                    momentumOnlyFlight = false;
                    dashCancelMomentumActive = false;
                    airTechFromHardKnockdown = false;
                }
            }
            airborneDuration = 0.0F;
            timeSinceGroundSupport = 0.0F;
            // Downward speed is kept during the dive and air kick, whose impact checks measure
            // approach speed from velocity, and during the piledriver.
            if (vel.z < 0.0F && !isRocketPunchDiving && !isAirKickDashing && !isPiledriving) vel.z = 0.0F;
        } else {
            airborneDuration += dt;
            timeSinceGroundSupport += dt;
        }
    }

    private void integrateGravity(float dt) {
        // Only airborne bodies gain vertical speed here; grounded ones rely on updateSupport
        // removing downward speed.
        if (!grounded) vel.z += env.gravity * dt;
    }

    /**
     * Removes only the into-surface part of velocity, and only on steep contacts: surfaces being
     * left (vn >= 0) and floor-like normals (z > 0.70) are ignored. Against normal (−1, 0, 0), vel
     * (5, 0, 0) gives vn −5 and a result of (0, 0, 0). Each such contact also arms
     * recentWallContactTimer, which softens the walking blend and ends slides.
     */
    private void resolveStaticContact() {
        if (!env.contact) return;
        Vec3 n = env.contactNormal;
        float vn = vel.dot(n);
        if (vn >= 0.0F) return;
        if (n.z > 0.70F) return;
        recentWallContactTimer = K.WALL_CONTACT_TIMER;
        vel = vel.sub(n.mul(vn));
    }

    /**
     * Walking control yields to every move or lockout that writes velocity itself; a new
     * velocity-owning state needs a check here, or the controller will blend its velocity away the
     * same tick.
     */
    private boolean canApplyMovementController() {
        boolean grabRooted = isHoldingGrabbed || isGrabbing || isPiledriving;
        return !isSliding
                && !isLimp
                && !grabRooted
                && parryEndlag <= 0.0F
                && airTechLaunchTimer <= 0.0F
                && !dashCancelMomentumActive
                && !inRocketPunchFlight
                && !isRocketPunchDiving
                && !isAirKickDashing
                && !isOverchargeDashing
                && knockbackTimer <= 0.0F
                && criticalDashTimer <= 0.0F;
    }

    /**
     * Turns stick input into a world-space target velocity using the yaw axes, then blends current
     * horizontal velocity toward it by a fixed fraction each tick.
     */
    private void updateWalkingVelocityController() {
        Vec3 forward = FMath.yawForward(input.yaw);
        Vec3 right = FMath.yawRight(input.yaw);
        float moveX = input.moveX * right.x + input.moveY * forward.x;
        float moveY = input.moveX * right.y + input.moveY * forward.y;

        boolean groundedForSprint = isGroundedForAction(0.3F);
        float speedMultiplier = 1.0F;
        // Holding a full charge raises the multiplier to at least CHARGE_SPRINT_MULTIPLIER and,
        // when near ground or when the charge began airborne, adds one more walk speed for every
        // SPRINT_RAMP_TIME at full charge, with no cap.
        if (isHoldingFullChargePunch()) {
            speedMultiplier = Math.max(speedMultiplier, K.CHARGE_SPRINT_MULTIPLIER);
            if (groundedForSprint || chargeStartedAirborne) {
                speedMultiplier += sprintChargeTimer / K.SPRINT_RAMP_TIME;
            }
        }

        float currentSpeed = walkSpeed * speedMultiplier;
        float inputMagnitude = FMath.sqrt(moveX * moveX + moveY * moveY);
        // Normalising the stick direction makes target speed independent of tilt above 0.01, so
        // partial tilts still reach full speed and diagonals are no faster.
        float targetVelX = inputMagnitude > 0.01F ? (moveX / inputMagnitude) * currentSpeed : 0.0F;
        float targetVelY = inputMagnitude > 0.01F ? (moveY / inputMagnitude) * currentSpeed : 0.0F;

        boolean holdingNormalCharge = input.charging
                && !input.grabbing
                && !suppressChargeUntilRelease
                && !isParrying
                && parryEndlag <= 0.0F
                && charge >= 0.05F;
        // While charging in the air, existing horizontal speed is kept instead of being braked
        // down to walking speed.
        boolean preserveAirborneHorizontalMomentum = !groundedForSprint && holdingNormalCharge;

        float blend = K.NORMAL_BLEND_FACTOR;
        if (recentWallContactTimer > 0.0F) {
            blend = Math.min(blend, K.WALL_CONTACT_BLEND);
        }

        float minimumPreservedAirborneSpeed = 0.0F;
        if (preserveAirborneHorizontalMomentum) {
            float currentSpeedH = FMath.hypot(vel.x, vel.y);
            float targetSpeedH = FMath.hypot(targetVelX, targetVelY);
            // Momentum is kept only when the stick is neutral or within 90° of current motion, and
            // current speed beats the target. At 12 against a target of 6 the target is scaled by
            // 2 to 12; with a neutral stick the target becomes the current velocity.
            boolean movingWithMomentum = targetSpeedH <= 0.01F || (vel.x * targetVelX + vel.y * targetVelY) >= 0.0F;
            if (movingWithMomentum && currentSpeedH > targetSpeedH) {
                minimumPreservedAirborneSpeed = currentSpeedH;
                if (targetSpeedH > 0.01F) {
                    float scale = currentSpeedH / targetSpeedH;
                    targetVelX *= scale;
                    targetVelY *= scale;
                } else {
                    targetVelX = vel.x;
                    targetVelY = vel.y;
                }
            }
        }

        // Exponential blend: with blend 0.2, vx 0 and target 10, one tick gives 2 and the next
        // 3.6.
        float newVx = vel.x * (1.0F - blend) + targetVelX * blend;
        float newVy = vel.y * (1.0F - blend) + targetVelY * blend;
        // Blending toward a turned target can shorten the vector; this scales it back up to the
        // preserved speed so steering while charging does not bleed speed.
        if (minimumPreservedAirborneSpeed > 0.0F) {
            float newSpeed = FMath.hypot(newVx, newVy);
            if (newSpeed > 0.001F && newSpeed < minimumPreservedAirborneSpeed) {
                float scale = minimumPreservedAirborneSpeed / newSpeed;
                newVx *= scale;
                newVy *= scale;
            }
        }

        // Snaps tiny leftovers to zero on an axis with no target, since the blend alone only
        // approaches zero.
        if (Math.abs(targetVelX) < 0.001F && Math.abs(newVx) < 0.01F) newVx = 0.0F;
        if (Math.abs(targetVelY) < 0.001F && Math.abs(newVy) < 0.01F) newVy = 0.0F;
        vel.x = newVx;
        vel.y = newVy;
    }

    /**
     * Runs only during rocket or momentum flight and yields to any move that owns velocity.
     */
    private void updateRocketFlightControl() {
        if (!inRocketPunchFlight || isRocketPunchDiving || isLimp || isAirKickDashing || isOverchargeDashing
                || isGrabbing || isPiledriving) {
            return;
        }

        Vec3 forward = FMath.yawForward(input.yaw);
        Vec3 right = FMath.yawRight(input.yaw);
        float moveX = input.moveX * right.x + input.moveY * forward.x;
        float moveY = input.moveX * right.y + input.moveY * forward.y;
        float inputMagnitude = FMath.sqrt(moveX * moveX + moveY * moveY);
        float currentHorizSpeed = FMath.hypot(vel.x, vel.y);
        // Flight speed never falls below the launch speed or the current horizontal speed; rocket
        // flight also floors at walk speed, while momentum-only flight applies that floor only
        // while the stick is held.
        float baseAirSpeed = momentumOnlyFlight
                ? Math.max(rocketPunchLaunchSpeed, currentHorizSpeed)
                : Math.max(Math.max(rocketPunchLaunchSpeed, currentHorizSpeed), walkSpeed);

        if (inputMagnitude > 0.01F) {
            float airSpeed = momentumOnlyFlight ? Math.max(baseAirSpeed, walkSpeed) : baseAirSpeed;
            float inputDirX = moveX / inputMagnitude;
            float inputDirY = moveY / inputMagnitude;
            float currentDirX = currentHorizSpeed > 0.10F ? vel.x / currentHorizSpeed : inputDirX;
            float currentDirY = currentHorizSpeed > 0.10F ? vel.y / currentHorizSpeed : inputDirY;
            float blend = momentumOnlyFlight ? K.MOMENTUM_FLIGHT_STEER_BLEND : K.ROCKET_FLIGHT_STEER_BLEND;
            // Turns the heading toward the stick by a fixed blend each tick and renormalises;
            // heading (1, 0), stick (0, 1) and blend 0.5 give about (0.71, 0.71). If the two
            // cancel exactly, the stick direction is taken.
            float steerX = currentDirX * (1.0F - blend) + inputDirX * blend;
            float steerY = currentDirY * (1.0F - blend) + inputDirY * blend;
            float steerLength = FMath.hypot(steerX, steerY);
            if (steerLength > 0.001F) {
                steerX /= steerLength;
                steerY /= steerLength;
            } else {
                steerX = inputDirX;
                steerY = inputDirY;
            }
            vel.x = steerX * airSpeed;
            vel.y = steerY * airSpeed;
        } else if (currentHorizSpeed > 0.10F) {
            float scale = baseAirSpeed / currentHorizSpeed;
            vel.x *= scale;
            vel.y *= scale;
        }
    }

    /**
     * Records the landing velocity and a short buffer; updateLandingSlide decides on a grounded
     * tick whether a slide starts.
     */
    private void queueLandingSlideCandidate(Vec3 velocity, boolean fromDashCancel) {
        landingSlideCandidate = true;
        landingSlideCandidateVel = velocity.copy();
        landingSlideCandidateTimer = K.LANDING_SLIDE_CANDIDATE_BUFFER_SECONDS;
        landingSlideCandidateFromDashCancel = fromDashCancel;
    }

    /**
     * Used both to start a slide and to stop a running one whenever a move, lockout or grab takes
     * over.
     */
    private boolean canUseLandingSlide() {
        return !isLimp
                && !isRocketPunchDiving
                && !isRocketPunchAscending
                && !isAirKickDashing
                && !isOverchargeDashing
                && !isGrabbing
                && !isHoldingGrabbed
                && !isPiledriving
                && knockbackTimer <= 0.0F
                && criticalDashTimer <= 0.0F
                && airTechLaunchTimer <= 0.0F;
    }

    /**
     * Needs horizontal speed of at least LANDING_SLIDE_START_SPEED_MULTIPLIER times walk speed,
     * with walk floored at 0.1. The normalised horizontal velocity becomes the slide direction,
     * and the speed is stored both as slide speed and as coast-start speed.
     */
    private boolean startLandingSlideFromHorizontalVelocity(float vx, float vy) {
        float horizontalSpeed = FMath.hypot(vx, vy);
        float walk = Math.max(0.10F, walkSpeed);
        if (horizontalSpeed < walk * K.LANDING_SLIDE_START_SPEED_MULTIPLIER) return false;

        landingSlideDirX = vx / horizontalSpeed;
        landingSlideDirY = vy / horizontalSpeed;
        landingSlideSpeed = horizontalSpeed;
        landingSlideCoastStartSpeed = horizontalSpeed;
        landingSlideElapsed = 0.0F;
        landingSlideChargedPunchActive = false;
        landingSlideCandidate = false;
        isSliding = true;
        emit(EventType.SlideStart, 0.0F, horizontalSpeed, false, 0);
        return true;
    }

    /**
     * SlideStop is emitted only if a slide was running, but the candidate and speeds are always
     * cleared, so other moves call this whether or not a slide is active.
     */
    private void stopLandingSlide() {
        if (isSliding) emit(EventType.SlideStop);
        isSliding = false;
        landingSlideCandidate = false;
        landingSlideSpeed = 0.0F;
        landingSlideCoastStartSpeed = 0.0F;
        landingSlideElapsed = 0.0F;
        landingSlideChargedPunchActive = false;
    }

    private void updateLandingSlide(float dt) {
        if (landingSlideCandidate) {
            landingSlideCandidateTimer = Math.max(0.0F, landingSlideCandidateTimer - dt);
            // The candidate gets one decision on the first grounded, allowed tick: ground flat
            // enough, a descending landing or a dash cancel, and enough speed start the slide;
            // otherwise the candidate is dropped.
            if (grounded && canUseLandingSlide()) {
                boolean descending = landingSlideCandidateVel.z <= -K.LANDING_SLIDE_MIN_DESCENT_SPEED;
                if (env.groundNormal.z >= K.LANDING_SLIDE_MIN_GROUND_NORMAL_UP
                        && (landingSlideCandidateFromDashCancel || descending)
                        && startLandingSlideFromHorizontalVelocity(landingSlideCandidateVel.x, landingSlideCandidateVel.y)) {
                    // Slide started.
                } else {
                    landingSlideCandidate = false;
                }
            }
            // A candidate that never reaches a grounded, allowed tick expires once its buffer runs
            // out.
            if (landingSlideCandidate && landingSlideCandidateTimer <= 0.0F) {
                landingSlideCandidate = false;
            }
        }

        if (!isSliding) return;
        // A slide survives short airborne gaps up to LANDING_SLIDE_SUPPORT_GRACE, but recent wall
        // contact or any blocking state ends it.
        boolean recentSupport = grounded || airborneDuration <= K.LANDING_SLIDE_SUPPORT_GRACE;
        if (!canUseLandingSlide() || !recentSupport || recentWallContactTimer > 0.0F) {
            stopLandingSlide();
            return;
        }

        boolean normalPunchChargeHeld = input.charging
                && !input.grabbing
                && !suppressChargeUntilRelease
                && !isParrying
                && parryEndlag <= 0.0F;
        boolean chargedPunchSprintActive = normalPunchChargeHeld
                && charge >= 1.0F;
        // Holding full charge speeds the slide up by walkSpeed per SPRINT_RAMP_TIME, starting from
        // the second full-charge tick. Letting go restarts the coast clock from the speed reached.
        if (chargedPunchSprintActive) {
            if (landingSlideChargedPunchActive) {
                landingSlideSpeed += walkSpeed * Math.max(0.0F, 1.0F)
                        * dt / K.SPRINT_RAMP_TIME;
            }
            landingSlideChargedPunchActive = true;
        } else if (landingSlideChargedPunchActive) {
            landingSlideChargedPunchActive = false;
            landingSlideCoastStartSpeed = landingSlideSpeed;
            landingSlideElapsed = 0.0F;
        }

        // The slide clock pauses while the punch charge is held, so holding charge extends the
        // slide.
        if (!normalPunchChargeHeld) {
            landingSlideElapsed += dt;
        }

        Vec3 forward = FMath.yawForward(input.yaw);
        Vec3 right = FMath.yawRight(input.yaw);
        float moveX = input.moveX * right.x + input.moveY * forward.x;
        float moveY = input.moveX * right.y + input.moveY * forward.y;
        float moveMagnitude = FMath.hypot(moveX, moveY);
        boolean hasMovementDirection = moveMagnitude > 0.01F;
        // Stick input turns the slide direction instantly without changing its speed.
        if (hasMovementDirection) {
            landingSlideDirX = moveX / moveMagnitude;
            landingSlideDirY = moveY / moveMagnitude;
        }

        boolean finishAfterVelocityUpdate = false;
        // After LANDING_SLIDE_MAX_DURATION, speed eases from the coast-start speed to zero over
        // LANDING_SLIDE_COAST_DURATION. With stick input the slide ends once speed falls to walk
        // speed, handing off at walk speed, or at the coast-start speed if that was lower.
        float coastElapsed = landingSlideElapsed - K.LANDING_SLIDE_MAX_DURATION;
        if (coastElapsed > 0.0F) {
            float coastProgress = Math.min(1.0F, coastElapsed / K.LANDING_SLIDE_COAST_DURATION);
            landingSlideSpeed = landingSlideCoastStartSpeed
                    * (1.0F - FMath.smoothstep01(coastProgress));
            float walk = Math.max(0.10F, walkSpeed);
            if (hasMovementDirection && landingSlideSpeed <= walk) {
                landingSlideSpeed = Math.min(landingSlideCoastStartSpeed, walk);
                finishAfterVelocityUpdate = true;
            } else if (coastProgress >= 1.0F) {
                landingSlideSpeed = 0.0F;
                finishAfterVelocityUpdate = true;
            }
        }

        vel.x = landingSlideDirX * landingSlideSpeed;
        vel.y = landingSlideDirY * landingSlideSpeed;
        // Stopping after the write lets the walking controller, which runs later in the same tick,
        // blend from this final velocity.
        if (finishAfterVelocityUpdate) stopLandingSlide();
    }

    /**
     * Public grant: the next charge press within SELF_PARRY_INSTANT_CHARGE_DURATION jumps straight
     * to full. Parry successes, ground hops and air kick hits grant it.
     */
    public void grantInstantPunchCharge() {
        selfParryInstantChargeReady = true;
        selfParryInstantChargeTimer = K.SELF_PARRY_INSTANT_CHARGE_DURATION;
    }

    private void clearSelfParryInstantCharge() {
        selfParryInstantChargeReady = false;
        selfParryInstantChargeTimer = 0.0F;
    }

    /**
     * Also clears the air-kick lock and railing eligibility, which only mean something while a
     * charge is held.
     */
    private void clearNormalPunchCharge() {
        charge = 0.0F;
        chargeTime = 0.0F;
        sprintChargeTimer = 0.0F;
        chargeStartedAirborne = false;
        wasFullyChargedLastTick = false;
        overchargeWarningSent = false;
        airKickLockTimer = 0.0F;
        airKickLocked = false;
        resetOverchargeDashChargeTracking();
    }

    private void resetOverchargeDashChargeTracking() {
        overchargeDashStationaryEligible = false;
        overchargeDashIntentLatched = false;
        overchargeDashMoveIntentDisqualified = false;
        overchargeDashMoveIntentTimer = 0.0F;
        overchargeDashActivationTimer = 0.0F;
        overchargeDashSupportGapTimer = 0.0F;
    }

    /**
     * Reads the raw stick axes, so any deflection beyond the epsilon counts as intent to move,
     * whatever the current velocity.
     */
    private boolean hasOverchargeDashMoveIntent() {
        float eps = K.OVERCHARGE_DASH_STATIONARY_MOVE_EPSILON;
        return input.moveX * input.moveX + input.moveY * input.moveY > eps * eps;
    }

    /**
     * Standing still means no stick intent, ground within the last 0.22 s and horizontal speed
     * within OVERCHARGE_DASH_STATIONARY_SPEED.
     */
    private boolean isStandingStillForOverchargeDash() {
        if (hasOverchargeDashMoveIntent()) return false;
        if (!isGroundedForAction(0.22F)) return false;
        float limit = K.OVERCHARGE_DASH_STATIONARY_SPEED;
        return vel.x * vel.x + vel.y * vel.y <= limit * limit;
    }

    private void updateOverchargeDashChargeEligibility(float dt) {
        // Releasing the railing intent wipes all tracking, so the next intent starts the
        // evaluation afresh.
        if (!input.railingChargeIntent) {
            resetOverchargeDashChargeTracking();
            return;
        }

        // On the first tick of intent, eligibility is decided from the current state; when
        // eligible, horizontal motion stops so the charge is held in place.
        if (!overchargeDashIntentLatched) {
            overchargeDashIntentLatched = true;
            overchargeDashStationaryEligible = isStandingStillForOverchargeDash();
            overchargeDashMoveIntentDisqualified = false;
            overchargeDashMoveIntentTimer = 0.0F;
            overchargeDashActivationTimer = 0.0F;
            overchargeDashSupportGapTimer = 0.0F;
            if (overchargeDashStationaryEligible) {
                vel.x = 0.0F;
                vel.y = 0.0F;
            }
            return;
        }

        // Disqualification sticks until the railing intent is released.
        if (overchargeDashMoveIntentDisqualified) return;

        // Not yet eligible: the player has 0.3 s to come to rest. Holding the stick for the
        // disqualify time, or still moving at 0.3 s, disqualifies; ticks with the stick held
        // return before the 0.3 s check, so they only count toward the stick limit.
        if (!overchargeDashStationaryEligible) {
            overchargeDashActivationTimer += dt;
            if (hasOverchargeDashMoveIntent()) {
                overchargeDashMoveIntentTimer += dt;
                if (overchargeDashMoveIntentTimer >= K.OVERCHARGE_DASH_MOVE_INTENT_DISQUALIFY_TIME) {
                    overchargeDashMoveIntentDisqualified = true;
                }
                return;
            }

            overchargeDashMoveIntentTimer = 0.0F;
            if (isStandingStillForOverchargeDash()) {
                overchargeDashStationaryEligible = true;
                overchargeDashActivationTimer = 0.0F;
                vel.x = 0.0F;
                vel.y = 0.0F;
            } else if (overchargeDashActivationTimer >= 0.3F) {
                overchargeDashMoveIntentDisqualified = true;
            }
            return;
        }

        // Once eligible, sustained stick input or losing support for longer than the grace time
        // disqualifies, while brief taps of the stick reset the stick timer.
        if (hasOverchargeDashMoveIntent()) {
            overchargeDashMoveIntentTimer += dt;
            if (overchargeDashMoveIntentTimer >= K.OVERCHARGE_DASH_MOVE_INTENT_DISQUALIFY_TIME) {
                overchargeDashMoveIntentDisqualified = true;
                overchargeDashStationaryEligible = false;
            }
            return;
        }
        overchargeDashMoveIntentTimer = 0.0F;

        if (isGroundedForAction(0.22F)) {
            overchargeDashSupportGapTimer = 0.0F;
            return;
        }

        overchargeDashSupportGapTimer += dt;
        if (overchargeDashSupportGapTimer >= K.OVERCHARGE_DASH_SUPPORT_GRACE_TIME) {
            overchargeDashStationaryEligible = false;
            overchargeDashMoveIntentDisqualified = true;
        }
    }

    /**
     * Besides gating release, this suppresses the overcharge warning and explosion, so a
     * stationary railing charge can run past those times.
     */
    @Override public boolean isOverchargeDashCharging() {
        return overchargeDashStationaryEligible
                && overchargeDashIntentLatched
                && !isLimp
                && !isOverchargeDashing;
    }

    private boolean canReleaseOverchargeDash() {
        return isOverchargeDashCharging() && chargeTime >= K.OVERCHARGE_DASH_RELEASE_MIN_CHARGE_TIME;
    }

    /**
     * Taps fire only when no charge is held and no grab, parry, endlag, dive, air kick or railing
     * dash is active.
     */
    private boolean canFireQueuedTapPunch() {
        return pendingTapPunchCount > 0
                && !input.charging
                && !input.grabbing
                && !isGrabbing
                && !isParrying
                && !isLimp
                && parryEndlag <= 0.0F
                && !isRocketPunchDiving
                && !isAirKickDashing
                && !isOverchargeDashing;
    }

    /**
     * Charge is set to the tap strength only so that punch() can read it, then cleared. The
     * cooldown lets one tap fire per cooldown period while the rest stay buffered.
     */
    private void consumeQueuedTapPunch() {
        if (!canFireQueuedTapPunch() || punchCooldown > 0.0F) return;

        pendingTapPunchCount = Math.max(0, pendingTapPunchCount - 1);
        charge = K.TAP_PUNCH_STRENGTH;
        chargeTime = 0.0F;
        sprintChargeTimer = 0.0F;
        chargeStartedAirborne = false;
        wasFullyChargedLastTick = false;
        punch();
        punchCooldown = K.TAP_PUNCH_COOLDOWN_DURATION;
        charge = 0.0F;
        chargeTime = 0.0F;
        resetOverchargeDashChargeTracking();
    }

    /**
     * Each tick takes one path: held button charges, release fires a dive, railing dash or punch,
     * and grab input discards the charge.
     */
    private void updateChargeAndPunch(float dt) {
        if (isHoldingGrabbed || isPiledriving) {
            clearNormalPunchCharge();
            return;
        }

        // While taps are buffered and allowed, nothing else here runs this tick, even when the
        // cooldown makes the tap wait.
        if (canFireQueuedTapPunch()) {
            consumeQueuedTapPunch();
            return;
        }

        // After an overcharge or a consumed dash-cancel press, charge stays at zero until the
        // button is released.
        if (suppressChargeUntilRelease) {
            if (!input.charging) suppressChargeUntilRelease = false;
            clearNormalPunchCharge();
            return;
        }

        if (input.charging && !input.grabbing && !isParrying && parryEndlag <= 0.0F) {
            // chargeStartedAirborne is decided on the first charging tick only, while chargeTime
            // is still 0, and is cleared again whenever charge is below full.
            if (chargeTime == 0.0F && !isGroundedForAction(0.3F)) {
                chargeStartedAirborne = true;
            }
            // An instant grant jumps to full charge and at least MAX_CHARGE_TIME; otherwise charge
            // grows by dt/MAX_CHARGE_TIME per tick, so with MAX_CHARGE_TIME 0.5 it fills in 30
            // ticks.
            if (selfParryInstantChargeReady) {
                charge = 1.0F;
                chargeTime = Math.max(chargeTime, K.MAX_CHARGE_TIME);
            } else {
                charge = Math.min(charge + dt / K.MAX_CHARGE_TIME, 1.0F);
            }

            boolean isFullyCharged = charge >= 1.0F;
            boolean consumedDashCancelCharge = false;
            // On the rising edge of full charge, an air kick in progress is cancelled with its
            // momentum kept and the charge stays full. A running railing dash instead stops into a
            // slide and the press is consumed, with charge suppressed until release.
            if (isFullyCharged && !wasFullyChargedLastTick) {
                if (isAirKickDashing) {
                    cancelAirKickDashPreservingMomentum();
                    charge = 1.0F;
                    chargeTime = Math.max(chargeTime, K.MAX_CHARGE_TIME);
                    sprintChargeTimer = 0.0F;
                    chargeStartedAirborne = false;
                    resetOverchargeDashChargeTracking();
                }
                if (isOverchargeDashing) {
                    stopOverchargeDash(true);
                    clearNormalPunchCharge();
                    suppressChargeUntilRelease = true;
                    consumedDashCancelCharge = true;
                }
                if (!consumedDashCancelCharge) emit(EventType.ChargeReady);
            }
            // Clearing the edge flag after a consumed press lets the next charge's full edge fire
            // again.
            wasFullyChargedLastTick = consumedDashCancelCharge ? false : isFullyCharged;
            if (!consumedDashCancelCharge) {
                chargeTime += dt;
                updateOverchargeDashChargeEligibility(dt);
                if (charge >= 1.0F) {
                    sprintChargeTimer += dt;
                } else {
                    sprintChargeTimer = 0.0F;
                    chargeStartedAirborne = false;
                }

                // Lock time builds only while full, airborne for the punch and on target; any
                // break restarts it from zero.
                if (charge >= 1.0F && isAirborneForFullChargePunch() && airKickLockOnTarget) {
                    airKickLockTimer += dt;
                    airKickLocked = airKickLockTimer >= K.AIR_KICK_TARGET_LOCK_SECONDS;
                } else {
                    airKickLockTimer = 0.0F;
                    airKickLocked = false;
                }

                boolean railingCharging = isOverchargeDashCharging();
                // The warning fires once per charge; at OVERCHARGE_TIME the charge, instant grant
                // and last strength are wiped and the button is suppressed until release.
                if (chargeTime >= K.OVERCHARGE_WARNING_TIME && !railingCharging && !overchargeWarningSent) {
                    overchargeWarningSent = true;
                    emit(EventType.OverchargeWarning);
                }
                if (chargeTime >= K.OVERCHARGE_TIME && !railingCharging) {
                    clearNormalPunchCharge();
                    lastPunchStrength = 0.0F;
                    clearSelfParryInstantCharge();
                    suppressChargeUntilRelease = true;
                    emit(EventType.OverchargeExplode);
                }
            }
            return;
        }

        // Pressing grab or lunging while the punch button is up discards any leftover charge.
        if (input.grabbing || isGrabbing) {
            clearNormalPunchCharge();
            return;
        }

        // Only releases above MIN_RELEASE_CHARGE with the cooldown done act; anything else falls
        // through and is discarded below.
        if (charge > K.MIN_RELEASE_CHARGE && punchCooldown <= 0.0F) {
            boolean isInAir = isAirborneForFullChargePunch();
            boolean isLookingStraightDown = input.pitch <= K.DIVE_STRAIGHT_DOWN_PITCH;
            boolean hasEnoughCharge = charge >= 1.0F;
            // Looking upward forces a regular punch (rocket punch) even when the railing dash is ready.
            boolean shouldPreferRocketPunch = hasEnoughCharge && input.pitch > K.ROCKET_PUNCH_LOOK_UP_PITCH;
            boolean canDiveBomb = isInAir && isLookingStraightDown && hasEnoughCharge && !isLimp;
            boolean overchargeDashStarted = false;

            if (canDiveBomb) {
                // The dive starts from at least DIVE_MIN_INITIAL_SPEED or the current speed, and
                // that value also scales its ramp speeds and impact intensity.
                rocketPunchInitialSpeed = Math.max(K.DIVE_MIN_INITIAL_SPEED, vel.length());
                isRocketPunchAscending = false;
                rocketPunchAscentCharge = 0.0F;
                rocketPunchAscentTimer = 0.0F;
                isRocketPunchDiving = true;
                inRocketPunchFlight = false;
                rocketPunchCharge = charge;
                rocketPunchDiveTimer = 0.0F;
                rocketPunchStartZ = env.position.z;
                rocketPunchDiveSpeed = diveSpeedAtTime(0.0F);
                rocketPunchHorizontalBoostActive = false;

                // A dive aimed less than steeply (cos(pitch) > 0.3) gets a horizontal boost held
                // for the whole dive. At charge 1 the launch is 50; with cos 0.5 the horizontal
                // speed is max(current, 25) × 1.4 = 35 along yaw.
                float horizontalComponent = FMath.cos(input.pitch);
                if (horizontalComponent > 0.30F) {
                    float launchVelocity = 20.0F
                            + charge * 30.0F;
                    float horizontalSpeed = Math.max(
                            FMath.hypot(vel.x, vel.y),
                            launchVelocity * horizontalComponent);
                    Vec3 f = FMath.yawForward(input.yaw);
                    rocketPunchHorizontalBoostActive = true;
                    rocketPunchBoostVel = new Vec3(
                            f.x * horizontalSpeed * 1.4F,
                            f.y * horizontalSpeed * 1.4F,
                            0.0F);
                    vel.x = rocketPunchBoostVel.x;
                    vel.y = rocketPunchBoostVel.y;
                }
                vel.z = -rocketPunchDiveSpeed;
                stopLandingSlide();
                emit(EventType.DiveStart, charge, 0.0F, false, 0);
            } else if (shouldPreferRocketPunch || !canReleaseOverchargeDash() || !startOverchargeDash()) {
                clearSelfParryInstantCharge();
                punch();
            } else {
                overchargeDashStarted = true;
            }

            // The punch path already spent the instant grant; the dash and dive spend it here, so
            // every acted release uses it up.
            if (overchargeDashStarted || isRocketPunchDiving) clearSelfParryInstantCharge();
            punchCooldown = K.PUNCH_COOLDOWN_DURATION;
        }

        // Reached on every non-charging tick that gets this far, so a release that is too weak or
        // comes during cooldown is lost, not saved.
        clearNormalPunchCharge();
    }

    private void punch() {
        // These records feed the event payload and the ground hop's sprint speed after charge
        // itself is cleared.
        lastPunchStrength = charge;
        lastChargeTime = chargeTime;
        lastPunchSprintTimer = sprintChargeTimer;
        float strength = lastPunchStrength;
        float pitch = input.pitch;
        boolean isLookingUp = pitch > K.ROCKET_PUNCH_LOOK_UP_PITCH;
        boolean isLookingStraightDown = pitch <= K.DIVE_STRAIGHT_DOWN_PITCH;
        boolean canRocketPunch = !hasUsedRocketPunchInAir;
        boolean isAirborneFullCharge = isAirborneForFullChargePunch();
        // Rocket needs full charge and looking up. Air kick needs full charge, the airborne punch
        // test, a pitch between the up and straight-down limits, and no kick already running. A
        // critical fist needs chargeTime ≥ CRITICAL_FIST_CHARGE_TIME and strength ≥ 0.6, and
        // becomes a critical dash only when it is neither rocket nor air kick.
        boolean isRocketPunch = strength >= 1.0F && isLookingUp;
        boolean isAirKickDash = strength >= 1.0F
                && isAirborneFullCharge
                && !isLookingUp
                && !isLookingStraightDown
                && !isAirKickDashing;
        boolean isCriticalFist = lastChargeTime >= K.CRITICAL_FIST_CHARGE_TIME
                && strength >= 0.6F;
        boolean isCriticalDash = isCriticalFist && !isRocketPunch && !isAirKickDash;

        Vec3 forward = FMath.yawForward(input.yaw);
        if (isCriticalDash) {
            startCriticalDash(forward, K.CRITICAL_DASH_SPEED,
                    K.CRITICAL_DASH_DURATION);
        }

        boolean didRocketLaunch = false;
        // A rocket launch sets vertical speed to launch × sin(pitch), so 30 at a pitch with sine
        // 0.8 gives 24, and keeps current horizontal speed as the flight speed. Takeoff grace
        // stops the next support check from landing it at once.
        if (isRocketPunch && canRocketPunch) {
            float launchVelocity = K.ROCKET_PUNCH_BASE_LAUNCH
                    + strength * K.ROCKET_PUNCH_CHARGE_LAUNCH;
            stopLandingSlide();
            rocketPunchLaunchSpeed = FMath.hypot(vel.x, vel.y);
            vel.z = launchVelocity * FMath.sin(pitch);
            isRocketPunchAscending = true;
            rocketPunchAscentCharge = strength;
            rocketPunchAscentTimer = 0.0F;
            hasUsedRocketPunchInAir = true;
            inRocketPunchFlight = true;
            momentumOnlyFlight = false;
            takeoffGraceTimer = 0.34F;
            didRocketLaunch = true;
            emit(EventType.RocketPunchLaunch, strength, 0.0F, false, 0);
        }

        // An air kick replaces the punch entirely, returning before PunchThrown and the ground
        // hop.
        if (isAirKickDash) {
            startAirKickDash(FMath.aimDirection(input.yaw, pitch), strength, vel);
            return;
        } else {
            Event e = emitEvent(EventType.PunchThrown);
            e.strength = strength;
            e.value = lastChargeTime;
            e.critical = isCriticalFist;
            e.flag = pitch > K.PLAYER_UPPERCUT_MIN_PITCH
                    && strength >= K.PLAYER_UPPERCUT_MIN_CHARGE;
            e.direction = FMath.aimDirection(input.yaw, pitch);
            // Kind priority is rocket launch, then critical dash, then tap (strength ≤ 0.181 with
            // zero charge time), then normal. A full look-up punch after the rocket was already
            // used therefore reports as normal.
            e.kind = didRocketLaunch ? Event.PUNCH_ROCKET : isCriticalDash ? Event.PUNCH_CRITICAL_DASH
                    : (strength <= 0.18100001F
                            && lastChargeTime == 0.0F) ? Event.PUNCH_TAP : Event.PUNCH_NORMAL;
        }

        // Ground hop: full charge, looking down, near ground, no rocket launch. Speed becomes
        // speed × 1.06 + 1, so 10 gives 11.6; stick input picks the direction and lifts speed to
        // at least the sprint speed reached while charging, while a near-still body with no stick
        // hops straight up. Vertical speed is at least 12.
        if (strength >= 1.0F
                && pitch <= -0.5F
                && isGroundedForAction(0.12F)
                && !didRocketLaunch) {
            float speed = FMath.hypot(vel.x, vel.y);
            float newSpeed = speed * 1.06F + 1.0F;
            float moveMagnitude = FMath.hypot(input.moveX, input.moveY);
            Vec3 dir = speed > 0.10F ? new Vec3(vel.x / speed, vel.y / speed, 0.0F) : forward;
            if (moveMagnitude > 0.01F) {
                Vec3 right = FMath.yawRight(input.yaw);
                dir = new Vec3(
                        input.moveX * right.x + input.moveY * forward.x,
                        input.moveX * right.y + input.moveY * forward.y,
                        0.0F).normalized();
                newSpeed = Math.max(newSpeed,
                        walkSpeed * (K.CHARGE_SPRINT_MULTIPLIER + lastPunchSprintTimer / K.SPRINT_RAMP_TIME));
            } else if (speed <= 0.10F) {
                newSpeed = 0.0F;
            }
            vel.x = dir.x * newSpeed;
            vel.y = dir.y * newSpeed;
            vel.z = Math.max(vel.z, 12.0F);
            stopLandingSlide();
            knockbackTimer = Math.max(knockbackTimer, K.GROUND_PUNCH_HOP_KNOCKBACK);
            beginGroundPunchHop(newSpeed);
            grantInstantPunchCharge();
            emit(EventType.GroundPunchHop, strength, 0.0F, false, 0);
        }
    }

    /**
     * Pushes back against facing by strength × WALL_PUNCH_RECOIL_IMPULSE / RAGDOLL_MASS. Knockback
     * of 0.12 + 0.18 × strength, or 0.30 s at full strength, keeps the walking controller from
     * blending the recoil away at once.
     */
    public void applyWallPunchRecoil(float strength) {
        Vec3 forward = FMath.yawForward(input.yaw);
        float deltaV = strength * K.WALL_PUNCH_RECOIL_IMPULSE / K.RAGDOLL_MASS;
        vel.x -= forward.x * deltaV;
        vel.y -= forward.y * deltaV;
        knockbackTimer = Math.max(knockbackTimer,
                0.12F + 0.18F * strength);
    }

    /**
     * Ignored while invulnerable; otherwise drops charge and grant, adds the impulse and breaks
     * any grab with cooldown. Knockback runs from 25% to 100% of KNOCKBACK_DURATION, so strength
     * 0.5 gives 62.5%.
     */
    public void onHitByAttack(float strength, Vec3 impulseVelocity) {
        if (isInvulnerable()) return;
        clearNormalPunchCharge();
        clearSelfParryInstantCharge();
        vel.addLocal(impulseVelocity);
        knockbackTimer = Math.max(knockbackTimer,
                K.KNOCKBACK_DURATION * (0.25F + 0.75F * FMath.clamp01(strength)));
        if (isGrabbing || isHoldingGrabbed) endGrab(true);
    }

    /**
     * Keeps the longer remaining dash time and sets horizontal velocity directly, leaving vertical
     * untouched.
     */
    private void startCriticalDash(Vec3 forward, float speed, float duration) {
        criticalDashTimer = Math.max(criticalDashTimer, duration);
        vel.x = forward.x * speed;
        vel.y = forward.y * speed;
    }

    /**
     * Rechecks eligibility itself, so calling it when release is not allowed only returns false.
     * Vertical speed is clamped to ±2 and the RailingStart event carries speed, direction and
     * tuning progress.
     */
    private boolean startOverchargeDash() {
        if (!canReleaseOverchargeDash()) return false;
        Vec3 dir = FMath.yawForward(input.yaw);
        isOverchargeDashing = true;
        overchargeDashMegaBoostActive = false;
        overchargeDashMegaBoostInputTime = 0.0F;
        overchargeDashMegaBoostInputConsumed = false;
        overchargeDashImpactParryTimer = 0.0F;
        overchargeDashDir = dir.copy();
        overchargeDashLaunchChargeTime = Math.max(0.0F, chargeTime);
        overchargeDashSpeed = railingTravelSpeed(overchargeDashLaunchChargeTime);
        vel.x = dir.x * overchargeDashSpeed;
        vel.y = dir.y * overchargeDashSpeed;
        vel.z = FMath.clamp(vel.z, -2.0F, 2.0F);
        stopLandingSlide();
        Event e = emitEvent(EventType.RailingStart);
        e.value = overchargeDashSpeed;
        e.direction = dir.copy();
        e.strength = railingTuningProgress(overchargeDashLaunchChargeTime);
        return true;
    }

    /**
     * With intoSlide, a grounded stop tries a slide from current velocity; an airborne stop sets
     * dash-cancel momentum, which keeps walking control off until landing, where updateSupport
     * queues a slide candidate whatever the airtime.
     */
    private void stopOverchargeDash(boolean intoSlide) {
        if (!isOverchargeDashing) return;
        isOverchargeDashing = false;
        overchargeDashMegaBoostActive = false;
        emit(EventType.RailingStop);
        if (intoSlide) {
            if (grounded) {
                if (!startLandingSlideFromHorizontalVelocity(vel.x, vel.y)) {
                    landingSlideCandidate = false;
                }
            } else {
                dashCancelMomentumActive = true;
            }
        }
    }

    /**
     * A flattening hit leaves the dash untouched; any other hit keeps
     * RAILING_PLAYER_HIT_MOMENTUM_RETENTION of the speed along the dash direction and stops into a
     * slide.
     */
    public void onRailingHit(boolean flatten) {
        if (!isOverchargeDashing) return;
        if (flatten) return;
        overchargeDashSpeed *= K.RAILING_PLAYER_HIT_MOMENTUM_RETENTION;
        vel.x = overchargeDashDir.x * overchargeDashSpeed;
        vel.y = overchargeDashDir.y * overchargeDashSpeed;
        stopOverchargeDash(true);
    }

    /**
     * Smooth ramp up to RAMP_TIME, flat at max speed until COAST_TIME, then a linear drop of
     * max/1.85 per second, so 0.925 s past the coast the speed is half of max; from STOP_TIME on
     * it is 0.
     */
    private float airKickDashSpeedAtTime(float time) {
        float startSpeed = airKickDashInitialSpeed * K.AIR_KICK_DASH_START_SPEED_MULTIPLIER;
        float maxSpeed = airKickDashInitialSpeed * K.AIR_KICK_DASH_MAX_SPEED_MULTIPLIER;
        if (time <= K.AIR_KICK_DASH_RAMP_TIME) {
            return startSpeed + (maxSpeed - startSpeed)
                    * FMath.smoothstep01(time / K.AIR_KICK_DASH_RAMP_TIME);
        }
        if (time <= K.AIR_KICK_DASH_COAST_TIME) {
            return maxSpeed;
        }
        if (time >= K.AIR_KICK_DASH_STOP_TIME) {
            return 0.0F;
        }
        float decel = (time - K.AIR_KICK_DASH_COAST_TIME)
                / 1.85F;
        return maxSpeed * (1.0F - decel);
    }

    /**
     * Progress is the larger of the time ramp and the speed ramp. At full progress with no
     * momentum the scale is AIR_KICK_DASH_MIN_IMPACT_SCALE + 1.25, and approach momentum adds up
     * to AIR_KICK_DASH_MOMENTUM_IMPACT_BONUS more.
     */
    public float airKickImpactScale() {
        float startSpeed = airKickDashInitialSpeed * K.AIR_KICK_DASH_START_SPEED_MULTIPLIER;
        float maxSpeed = airKickDashInitialSpeed * K.AIR_KICK_DASH_MAX_SPEED_MULTIPLIER;
        float speedProgress = FMath.clamp01(
                (airKickDashSpeed - startSpeed) / Math.max(0.001F, maxSpeed - startSpeed));
        float progress = Math.max(FMath.smoothstep01(airKickDashTimer / K.AIR_KICK_DASH_RAMP_TIME), speedProgress);
        return K.AIR_KICK_DASH_MIN_IMPACT_SCALE + 1.25F
                * progress * progress
                + K.AIR_KICK_DASH_MOMENTUM_IMPACT_BONUS
                * airKickDashMomentumScale * progress;
    }

    private void startAirKickDash(Vec3 direction, float chargeValue, Vec3 startVelocity) {
        if (isLimp || isAirKickDashing) return;
        Vec3 dir = direction.normalized();
        // A zero or degenerate direction normalises short of 0.5 and the kick does not start.
        if (dir.length() < 0.5F) return;
        // Only the part of current velocity along the kick counts as momentum; momentumScale rises
        // smoothly over the 34 units of speed above AIR_KICK_DASH_MOMENTUM_MIN_SPEED.
        float alignedStartSpeed = Math.max(0.0F, startVelocity.dot(dir));
        float totalStartSpeed = startVelocity.length();
        float momentumRange = Math.max(0.001F, 34.0F);
        float momentumScale = FMath.smoothstep01(
                (alignedStartSpeed - K.AIR_KICK_DASH_MOMENTUM_MIN_SPEED) / momentumRange);

        stopLandingSlide();
        isAirKickDashing = true;
        dashCancelMomentumActive = false;
        airKickDashCharge = chargeValue;
        airKickDashTimer = 0.0F;
        airKickDashMomentumScale = momentumScale;
        // The start speed, initial × START_SPEED_MULTIPLIER, ends up at least the aligned speed,
        // the total speed and the base-plus-bonus value, so a body moving at 30 starts its kick at
        // 30 or more.
        float impactInitialSpeed = Math.max(
                K.AIR_KICK_DASH_BASE_SPEED + K.AIR_KICK_DASH_MOMENTUM_SPEED_BONUS * momentumScale,
                alignedStartSpeed / K.AIR_KICK_DASH_START_SPEED_MULTIPLIER);
        // Never start slower than the full release velocity.
        airKickDashInitialSpeed = Math.max(impactInitialSpeed,
                totalStartSpeed / K.AIR_KICK_DASH_START_SPEED_MULTIPLIER);
        airKickDashSpeed = airKickDashSpeedAtTime(0.0F);
        airKickDir = dir.copy();
        // Homing is only enabled when the lock finished during the charge; the host's target
        // reports can later switch it off.
        airKickHomingValid = airKickLocked;
        inRocketPunchFlight = false;
        isRocketPunchAscending = false;
        rocketPunchHorizontalBoostActive = false;
        // The kick replaces velocity entirely, including any fall speed.
        vel = dir.mul(airKickDashSpeed);

        Event e = emitEvent(EventType.AirKickStart);
        e.strength = chargeValue;
        e.direction = dir.copy();
        e.flag = airKickLocked;
    }

    /**
     * Stops the kick without touching velocity; callers decide what motion follows.
     */
    public void stopAirKickDash() {
        if (!isAirKickDashing) return;
        isAirKickDashing = false;
        airKickHomingValid = false;
        airKickDashSpeed = 0.0F;
        emit(EventType.AirKickStop);
    }

    /**
     * Velocity is kept as is, and the flag keeps walking control off until landing.
     */
    private void cancelAirKickDashPreservingMomentum() {
        stopAirKickDash();
        dashCancelMomentumActive = true;
    }

    /**
     * Can only revoke homing, never grant it, because the flag is ANDed with the host's validity.
     */
    public void setAirKickHomingTarget(boolean valid, Vec3 position) {
        if (!isAirKickDashing) return;
        airKickHomingValid = airKickHomingValid && valid;
        airKickHomingTarget = position.copy();
    }

    private void airKickWhiff(Vec3 normal) {
        // Whiff severity follows how far the kick has progressed along its speed ramp,
        // not the held charge; the kick knocks the body down even when it strikes nothing.
        float rampProgress = FMath.smoothstep01(airKickDashTimer / K.AIR_KICK_DASH_RAMP_TIME);
        float damage = 0.0F;

        stopAirKickDash();
        // Removes the into-surface part and halves the rest; (10, 0, −10) against floor normal (0,
        // 0, 1) becomes (10, 0, 0) and then (5, 0, 0).
        vel = vel.sub(normal.mul(vel.dot(normal)));
        vel = vel.mul(0.5F);

        Event e = emitEvent(EventType.AirKickWhiff);
        // The whiff event always reports zero damage.
        e.value = damage;
        e.direction = normal.copy();

        if (!whiffKnockdowns) return;
        // Hard knockdown runs from 1.2 s at ramp start to 2.0 s at full ramp, and the limp time
        // from 0.85 s to 1.4 s.
        float hardDuration = FMath.lerp(1.2F, 2.0F, rampProgress);
        float wakeLimp = FMath.lerp(0.85F, 1.4F, rampProgress);
        // The damage suppression flag must be set after this call, because enterRagdoll clears it.
        enterRagdoll(wakeLimp, true, hardDuration);
        // Whiffing the ground shouldn't chip health.
        ragdollDamageSuppressed = true;
    }

    /**
     * Bounces back against the kick's horizontal direction at 4.5 + 3 × charge (7.5 at full) and
     * up at 5.5 + 3.5 × charge (9 at full), or 15% of the current vertical speed if that is more.
     * The rocket punch, instant charge and momentum flight are all refreshed.
     */
    public void onAirKickHit() {
        if (!isAirKickDashing) return;
        float strength = airKickDashCharge;
        Vec3 dir = airKickDir.copy();
        float currentVz = vel.z;
        stopAirKickDash();

        float horizontal = 4.5F + 3.0F * strength;
        float dirH = FMath.hypot(dir.x, dir.y);
        if (dirH > 0.001F) {
            vel.x = -(dir.x / dirH) * horizontal;
            vel.y = -(dir.y / dirH) * horizontal;
        } else {
            vel.x = 0.0F;
            vel.y = 0.0F;
        }
        vel.z = Math.max(5.5F + 3.5F * strength,
                0.15F * currentVz);

        takeoffGraceTimer = 0.34F;
        startFlip();
        hasUsedRocketPunchInAir = false;
        grantInstantPunchCharge();
        beginMomentumFlight(horizontal);
    }

    /**
     * Uses the unbounded ramp, so a long dive keeps accelerating past ROCKET_PUNCH_DIVE_RAMP_TIME.
     */
    private float diveSpeedAtTime(float time) {
        return unboundedRampSpeedAtTime(time,
                rocketPunchInitialSpeed * K.ROCKET_PUNCH_DIVE_START_SPEED_MULTIPLIER,
                rocketPunchInitialSpeed * K.ROCKET_PUNCH_DIVE_MAX_SPEED_MULTIPLIER,
                K.ROCKET_PUNCH_DIVE_RAMP_TIME);
    }

    /**
     * Charge clamped to 0.75..1, plus up to 0.25 from speed progress and up to 0.1 from height
     * dropped over 24 units, all clamped to 0.75..ROCKET_PUNCH_DIVE_MAX_IMPACT_INTENSITY. Full
     * charge, full speed and a 24-unit drop give 1.35 before that upper clamp.
     */
    private float diveImpactIntensity(float impactZ, float impactSpeed) {
        float startSpeed = rocketPunchInitialSpeed * K.ROCKET_PUNCH_DIVE_START_SPEED_MULTIPLIER;
        float maxSpeed = rocketPunchInitialSpeed * K.ROCKET_PUNCH_DIVE_MAX_SPEED_MULTIPLIER;
        float speedProgress = FMath.smoothstep01(
                (impactSpeed - startSpeed) / Math.max(0.001F, maxSpeed - startSpeed));
        float heightProgress = FMath.smoothstep01(Math.max(0.0F, rocketPunchStartZ - impactZ)
                / 24.0F);
        float baseCharge = FMath.clamp(rocketPunchCharge, 0.75F, 1.0F);
        return FMath.clamp(baseCharge
                        + speedProgress * 0.25F
                        + heightProgress * 0.1F,
                0.75F,
                K.ROCKET_PUNCH_DIVE_MAX_IMPACT_INTENSITY);
    }

    private void finishDive(Vec3 point, boolean obstacle) {
        // Uses the larger of actual and scheduled dive speed, so a slowed body still reports the
        // dive's strength.
        float intensity = diveImpactIntensity(point.z, Math.max(vel.length(), rocketPunchDiveSpeed));

        isRocketPunchDiving = false;
        rocketPunchCharge = 0.0F;
        rocketPunchDiveTimer = 0.0F;
        rocketPunchDiveSpeed = 0.0F;
        rocketPunchHorizontalBoostActive = false;
        rocketPunchBoostVel = new Vec3();
        hasUsedRocketPunchInAir = false;
        vel = new Vec3();
        // The host must call resolveDiveImpact after checking hits; until then the whiff ragdoll
        // is pending.
        awaitingDiveResolution = true;

        Event e = emitEvent(obstacle ? EventType.DiveObstacle : EventType.DiveImpact);
        e.value = intensity;
        e.position = point.copy();
    }

    /**
     * Acts once per finished dive; a second call or a call without a dive does nothing.
     */
    public void resolveDiveImpact(boolean hitAnyone) {
        if (!awaitingDiveResolution) return;
        awaitingDiveResolution = false;
        if (!hitAnyone && whiffKnockdowns) enterRagdoll(K.DIVE_WHIFF_RAGDOLL_SECONDS, true);
    }

    private void updateSpecialMoves(float dt) {
        if (isRocketPunchAscending) {
            rocketPunchAscentTimer += dt;
            // Ascent ends when upward speed runs out or after ROCKET_PUNCH_ASCENT_MAX_TIME,
            // whichever comes first.
            if (vel.z <= 0.0F || rocketPunchAscentTimer >= K.ROCKET_PUNCH_ASCENT_MAX_TIME) {
                isRocketPunchAscending = false;
                rocketPunchAscentCharge = 0.0F;
            }
        }

        if (isRocketPunchDiving) {
            rocketPunchDiveTimer += dt;
            rocketPunchDiveSpeed = diveSpeedAtTime(rocketPunchDiveTimer);
            // Floor contact needs a normal steeper than 0.45 up; an obstacle counts only after
            // 0.15 s, so a contact right at dive start does not end it.
            boolean floorContact = env.contact && env.contactNormal.z > 0.45F;
            boolean hitGround = env.groundSupport || floorContact;
            boolean hitObstacle = !hitGround && env.contact
                    && rocketPunchDiveTimer > 0.15F;
            if (hitGround || hitObstacle) {
                Vec3 normal = hitGround ? (floorContact ? env.contactNormal : env.groundNormal)
                        : env.contactNormal;
                Vec3 point = env.contact ? env.contactPoint : env.position;
                // A surface parry timed for the impact turns it into a rebound instead of
                // finishing the dive.
                if (!trySurfaceParryRebound(normal, true)) {
                    finishDive(point, hitObstacle);
                }
            } else {
                // The horizontal boost is reapplied every tick so nothing else can bleed it during
                // the dive.
                if (rocketPunchHorizontalBoostActive) {
                    vel.x = rocketPunchBoostVel.x;
                    vel.y = rocketPunchBoostVel.y;
                }
                vel.z = -rocketPunchDiveSpeed;
            }
        }

        if (isPiledriving) {
            piledriverTimer += dt;
            float speed = unboundedRampSpeedAtTime(piledriverTimer,
                    K.PLAYER_GRAB_PILEDRIVER_TRAVEL_MIN_SPEED, K.PLAYER_GRAB_PILEDRIVER_TRAVEL_MAX_SPEED,
                    K.PLAYER_GRAB_PILEDRIVER_TRAVEL_RAMP_TIME);
            boolean hitSurface = env.groundSupport || env.contact;
            // Impact needs support or contact after 0.05 s, so the surface the throw started from
            // does not end it. Impact value is 0.55 + speed / 32, capped at 1.15, so speed 16
            // gives 1.05.
            if (hitSurface && piledriverTimer > 0.05F) {
                isPiledriving = false;
                vel = new Vec3();
                grabCooldown = K.PLAYER_GRAB_COOLDOWN;
                Event e = emitEvent(EventType.PiledriverImpact);
                e.value = Math.min(1.15F,
                        0.55F + speed / 32.0F);
                e.position = (env.contact ? env.contactPoint : env.position).copy();
            } else {
                Vec3 dir = FMath.aimDirection(input.yaw, input.pitch);
                // Direction is forced at least 0.35 downward before normalising, so the piledriver
                // always descends.
                if (dir.z > -0.35F) {
                    dir.z = -0.35F;
                    dir = dir.normalized();
                }
                vel = dir.mul(speed);
            }
        }

        if (isAirKickDashing) {
            airKickDashTimer += dt;
            airKickDashSpeed = airKickDashSpeedAtTime(airKickDashTimer);
            // Turns toward the target by at most AIR_KICK_HOMING_TURN_RATE × dt radians per tick:
            // with rate 3 and dt 1/60 that is 0.05 rad, so a 0.5 rad gap gives t = 0.1. A target
            // beyond AIR_KICK_HOMING_MAX_OFF_AXIS cancels homing for the rest of the kick.
            if (airKickHomingValid) {
                Vec3 toTarget = airKickHomingTarget.sub(env.position).normalized();
                float cosAngle = FMath.clamp(toTarget.dot(airKickDir), -1.0F, 1.0F);
                float angle = FMath.acos(cosAngle);
                if (angle > K.AIR_KICK_HOMING_MAX_OFF_AXIS) {
                    airKickHomingValid = false;
                } else if (angle > 0.0001F) {
                    float t = Math.min(1.0F, K.AIR_KICK_HOMING_TURN_RATE * dt / angle);
                    airKickDir = airKickDir.mul(1.0F - t).add(toTarget.mul(t)).normalized();
                }
            }

            boolean handled = false;
            // Ground support alone counts only after the landing-whiff arm time, so the ground the
            // kick started from does not end it at once.
            boolean groundLanding = env.groundSupport
                    && airKickDashTimer >= K.AIR_KICK_DASH_LANDING_WHIFF_ARM_TIME;
            if (env.contact || groundLanding) {
                Vec3 normal = env.contact ? env.contactNormal : env.groundNormal;
                float approach = -vel.dot(normal);
                boolean whiff;
                // Walls whiff above one approach speed and slopes above another; floors whiff only
                // after the arm time and above their own approach speed, while a gentler floor
                // touch just ends the kick.
                if (normal.z <= K.AIR_KICK_DASH_WALL_WHIFF_MAX_NORMAL_UP) {
                    whiff = approach >= K.AIR_KICK_DASH_WALL_WHIFF_MIN_APPROACH_SPEED;
                } else if (normal.z < K.AIR_KICK_DASH_LANDING_MIN_NORMAL_UP) {
                    whiff = approach >= K.AIR_KICK_DASH_SLOPE_WHIFF_MIN_APPROACH_SPEED;
                } else {
                    whiff = airKickDashTimer >= K.AIR_KICK_DASH_LANDING_WHIFF_ARM_TIME
                            && approach >= K.AIR_KICK_DASH_LANDING_WHIFF_MIN_APPROACH_SPEED;
                }
                if (whiff) {
                    if (!trySurfaceParryRebound(normal, false)) {
                        airKickWhiff(normal);
                    }
                    handled = true;
                } else if (groundLanding && normal.z >= K.AIR_KICK_DASH_LANDING_MIN_NORMAL_UP) {
                    stopAirKickDash();
                    handled = true;
                }
            }
            if (!handled && isAirKickDashing) {
                // Safety stops: over 10 s or speed at zero ends the kick.
                if (airKickDashTimer > 10.0F
                        || airKickDashSpeed <= 0.01F) {
                    stopAirKickDash();
                } else if (airKickDashTimer <= K.AIR_KICK_DASH_COAST_TIME) {
                    vel = airKickDir.mul(airKickDashSpeed);
                } else {
                    // Bleed speed down only along the dash axis; gravity keeps acting
                    // on the vertical component during the decay.
                    vel.x = airKickDir.x * airKickDashSpeed;
                    vel.y = airKickDir.y * airKickDashSpeed;
                }
            }
        }

        if (isOverchargeDashing) {
            // Holding parry alone for OVERCHARGE_DASH_MEGA_BOOST_HOLD doubles speed once per dash;
            // letting go of parry resets the hold.
            if (input.parrying
                    && !input.charging
                    && !input.grabbing
                    && !overchargeDashMegaBoostInputConsumed) {
                overchargeDashMegaBoostInputTime += dt;
                if (overchargeDashMegaBoostInputTime >= K.OVERCHARGE_DASH_MEGA_BOOST_HOLD) {
                    overchargeDashMegaBoostInputConsumed = true;
                    overchargeDashMegaBoostActive = true;
                    overchargeDashSpeed *= 2.0F;
                    emit(EventType.RailingMegaBoost, 0.0F, overchargeDashSpeed, false, 0);
                }
            } else if (!input.parrying) {
                overchargeDashMegaBoostInputTime = 0.0F;
            }
            // A fresh parry press opens a 0.16 s window in which a wall hit is parried instead of
            // bouncing.
            if (input.parrying && !previousParryInput) {
                overchargeDashImpactParryTimer = 0.16F;
            }

            // Yaw is measured as atan2(x, y) and the direction rebuilt as (sin, cos), so yaw 0
            // points along +y. Turn rate falls from the max to the min turn rate as speed rises
            // over the 172 units above RAILING_MIN_TRAVEL_SPEED; a mega boost locks steering.
            if (!overchargeDashMegaBoostActive) {
                float currentAngle = FMath.atan2(overchargeDashDir.x, overchargeDashDir.y);
                float delta = FMath.wrapAngle(input.yaw - currentAngle);
                float speedRange = Math.max(0.001F, 172.0F);
                float speedRatio = FMath.clamp01(
                        (overchargeDashSpeed - K.RAILING_MIN_TRAVEL_SPEED)
                                / speedRange);
                float turnRate = FMath.lerp(K.OVERCHARGE_DASH_MAX_TURN_RATE,
                        K.OVERCHARGE_DASH_MIN_TURN_RATE, speedRatio);
                float maxDelta = Math.max(0.0F, turnRate * dt);
                float nextAngle = currentAngle + FMath.clamp(delta, -maxDelta, maxDelta);
                overchargeDashDir = new Vec3(FMath.sin(nextAngle), FMath.cos(nextAngle), 0.0F);
            }

            // A wall is a contact no more than 0.70 up that the dash is heading into by more than
            // 0.05.
            boolean wall = env.contact
                    && env.contactNormal.z <= 0.70F
                    && overchargeDashDir.dot(env.contactNormal) < -0.05F;
            if (wall) {
                Vec3 n = new Vec3(env.contactNormal.x, env.contactNormal.y, 0.0F);
                n = n.normalized();
                // A parried wall hit reverses and doubles the dash, counts as mega boost, clears
                // parry cooldown and grants instant charge.
                if (overchargeDashImpactParryTimer > 0.0F) {
                    overchargeDashImpactParryTimer = 0.0F;
                    overchargeDashDir = overchargeDashDir.neg();
                    overchargeDashSpeed *= 2.0F;
                    overchargeDashMegaBoostActive = true;
                    overchargeDashMegaBoostInputConsumed = true;
                    parryCooldown = 0.0F;
                    grantInstantPunchCharge();
                    emit(EventType.ParrySuccess, 0.0F, 0.0F, false, Event.PARRY_SURFACE);
                    emit(EventType.RailingMegaBoost, 0.0F, overchargeDashSpeed, false, 0);
                } else {
                    // An unparried wall hit reflects off the flattened normal, clamps speed into
                    // the bounce range and ends the dash with knockback; the event flag reports
                    // whether the dash was mega boosted.
                    boolean lethal = overchargeDashMegaBoostActive;
                    Vec3 d = overchargeDashDir.copy();
                    Vec3 reflected = d.sub(n.mul(2.0F * d.dot(n))).normalized();
                    float newSpeed = FMath.clamp(overchargeDashSpeed * K.OVERCHARGE_DASH_BOUNCE_SPEED_SCALE,
                        K.OVERCHARGE_DASH_BOUNCE_MIN_SPEED,
                        K.OVERCHARGE_DASH_BOUNCE_MAX_SPEED);
                    float launchProgress = railingTuningProgress(overchargeDashLaunchChargeTime);
                    stopOverchargeDash(false);
                    vel = new Vec3(reflected.x * newSpeed, reflected.y * newSpeed, 0.0F);
                    knockbackTimer = Math.max(knockbackTimer, K.OVERCHARGE_DASH_BOUNCE_KNOCKBACK);
                    Event e = emitEvent(EventType.RailingBounce);
                    e.value = newSpeed;
                    e.flag = lethal;
                    e.strength = launchProgress;
                    e.position = env.contactPoint.copy();
                    e.direction = n.copy();
                }
            }
            // Velocity is rewritten every tick from direction and speed, with vertical speed kept
            // within OVERCHARGE_DASH_MAX_VERTICAL.
            if (isOverchargeDashing) {
                vel.x = overchargeDashDir.x * overchargeDashSpeed;
                vel.y = overchargeDashDir.y * overchargeDashSpeed;
                vel.z = FMath.clamp(vel.z, -K.OVERCHARGE_DASH_MAX_VERTICAL, K.OVERCHARGE_DASH_MAX_VERTICAL);
            }
        }
    }

    private boolean canStartStandingParry() {
        return parryCooldown <= 0.0F
                && !isParrying
                && !isLimp
                && !isGrabbing
                && !isHoldingGrabbed
                && !isPiledriving
                && !isOverchargeDashing;
    }

    /**
     * Shares the standing parry's blockers, then needs a dive, an air kick, the airborne punch
     * test, no recent ground, or vertical speed above 2.
     */
    private boolean canStartSurfaceParry() {
        if (parryCooldown > 0.0F
                || isParrying
                || isLimp
                || isGrabbing
                || isHoldingGrabbed
                || isPiledriving
                || isOverchargeDashing) {
            return false;
        }
        if (isRocketPunchDiving || isAirKickDashing) return true;
        return isAirborneForFullChargePunch()
                || !isGroundedForAction(0.12F)
                || Math.abs(vel.z) > 2.0F;
    }

    /**
     * Public success hook: marks the window so no endlag follows, clears cooldown, endlag and the
     * midair window, and grants instant charge.
     */
    public void markParrySuccessful(int parryKind) {
        if (isParrying && parryTimer > 0.0F) parrySucceededThisWindow = true;
        parryCooldown = 0.0F;
        parryEndlag = 0.0F;
        midairParryWindowTimer = 0.0F;
        grantInstantPunchCharge();
        emit(EventType.ParrySuccess, 0.0F, 0.0F, false, parryKind);
    }

    public boolean lastSurfaceParryFloor() { return lastSurfaceParryFloor; }

    /**
     * Scales velocity, the stored flight speed and any dash speed together, so steering and dash
     * updates do not restore the old speed.
     */
    public void scaleLaunch(float factor) {
        vel = vel.mul(factor);
        rocketPunchLaunchSpeed *= factor;
        if (isOverchargeDashing) overchargeDashSpeed *= factor;
    }

    /**
     * Momentum-only flight lets rocket steering keep this speed instead of flooring it at walk
     * speed when there is no input.
     */
    private void beginMomentumFlight(float horizontalSpeed) {
        inRocketPunchFlight = true;
        momentumOnlyFlight = true;
        rocketPunchLaunchSpeed = horizontalSpeed;
    }

    private void beginGroundPunchHop(float horizontalSpeed) {
        beginMomentumFlight(horizontalSpeed);
        takeoffGraceTimer = 0.34F;
    }

    private void startFlip() {
        flipTimer = K.PLAYER_ACROBATIC_FLIP_DURATION;
        emit(EventType.Flip);
    }

    /**
     * Needs looking down past GROUND_PARRY_LOOK_DOWN_PITCH, no dive, kick or ragdoll, and ground
     * within the clearance epsilon facing at least 0.45 up. It speeds horizontal motion up by 10%
     * and gives at least 13.5 upward.
     */
    private boolean tryApplyStandingGroundSelfParryBounce() {
        if (input.pitch > K.GROUND_PARRY_LOOK_DOWN_PITCH
                || isRocketPunchDiving
                || isAirKickDashing
                || isLimp) {
            return false;
        }

        boolean hasSupport = grounded || env.groundSupport
                || env.groundClearance <= K.GROUND_SUPPORT_CLEARANCE_EPSILON;
        if (!hasSupport || env.groundNormal.z < 0.45F) {
            return false;
        }

        vel.x *= 1.1F;
        vel.y *= 1.1F;
        vel.z = Math.max(vel.z, 13.5F);
        float horizontalSpeed = FMath.hypot(vel.x, vel.y);
        stopLandingSlide();
        hasUsedRocketPunchInAir = false;
        startFlip();
        beginGroundPunchHop(horizontalSpeed);
        markParrySuccessful(Event.PARRY_GROUND);
        return true;
    }

    private boolean trySurfaceParryRebound(Vec3 normalIn, boolean afterDive) {
        if (!isParrying || !parryIsSurface || parryTimer <= 0.0F) return false;
        Vec3 normal = normalIn.copy();
        // For a dive, incoming downward speed is at least the scheduled dive speed, since velocity
        // may already have been cut by contact.
        Vec3 incoming = afterDive
                ? new Vec3(vel.x, vel.y, -Math.max(rocketPunchDiveSpeed, -vel.z))
                : vel.copy();
        float approach = -incoming.dot(normal);
        // Only hits approaching faster than SURFACE_PARRY_MIN_APPROACH_SPEED rebound; slower
        // touches leave the parry open.
        if (approach < K.SURFACE_PARRY_MIN_APPROACH_SPEED) return false;

        boolean wasAirKick = isAirKickDashing;
        boolean special = wasAirKick || afterDive;
        boolean isFloor = normal.z > K.SURFACE_PARRY_FLOOR_MIN_NORMAL_UP;
        Vec3 rebound = new Vec3();
        // A floor rebound scales horizontal speed and gives a fixed upward speed. After a dive the
        // upward speed is at least half the free-fall speed over the drop: gravity 20 and drop 10
        // give sqrt(400) = 20, then 10.
        if (isFloor) {
            rebound.x = incoming.x * K.SURFACE_PARRY_FLOOR_HORIZONTAL_SPEED_MULTIPLIER;
            rebound.y = incoming.y * K.SURFACE_PARRY_FLOOR_HORIZONTAL_SPEED_MULTIPLIER;
            rebound.z = K.SURFACE_PARRY_FLOOR_MIN_UPWARD_VELOCITY;
            if (afterDive) {
                float drop = Math.max(0.0F, rocketPunchStartZ - env.position.z);
                rebound.z = Math.max(rebound.z,
                        0.5F * FMath.sqrt(2.0F * Math.abs(env.gravity) * drop));
            }
        } else {
            // A wall rebound mirrors the incoming velocity, scales it, caps total and (for air
            // kicks) horizontal speed, then keeps vertical between the minimum and, for kicks and
            // dives, a lower special maximum.
            float multiplier = wasAirKick
                    ? K.AIR_KICK_SURFACE_PARRY_REBOUND_MULTIPLIER
                    : K.SURFACE_PARRY_REBOUND_MULTIPLIER;
            rebound = incoming.sub(normal.mul(2.0F * incoming.dot(normal))).mul(multiplier);
            float speed = rebound.length();
            if (speed > K.SURFACE_PARRY_MAX_REBOUND_SPEED) {
                rebound = rebound.mul(K.SURFACE_PARRY_MAX_REBOUND_SPEED / speed);
            }
            if (wasAirKick) {
                float h = FMath.hypot(rebound.x, rebound.y);
                if (h > K.AIR_KICK_SURFACE_PARRY_MAX_HORIZONTAL_SPEED) {
                    float s = K.AIR_KICK_SURFACE_PARRY_MAX_HORIZONTAL_SPEED / h;
                    rebound.x *= s;
                    rebound.y *= s;
                }
            }
            rebound.z = Math.max(rebound.z, K.SURFACE_PARRY_MIN_UPWARD_VELOCITY);
            if (special) rebound.z = Math.min(rebound.z, K.SURFACE_PARRY_SPECIAL_WALL_MAX_UPWARD_VELOCITY);
        }

        // Ends the dive or kick and refreshes the rocket punch so the rebound flight can launch it
        // again.
        if (isAirKickDashing) stopAirKickDash();
        if (isRocketPunchDiving) {
            isRocketPunchDiving = false;
            rocketPunchDiveTimer = 0.0F;
            rocketPunchDiveSpeed = 0.0F;
            rocketPunchHorizontalBoostActive = false;
        }
        isRocketPunchAscending = false;
        stopLandingSlide();
        vel = rebound;
        knockbackTimer = Math.max(knockbackTimer, K.SURFACE_PARRY_KNOCKBACK);
        hasUsedRocketPunchInAir = false;
        takeoffGraceTimer = 0.34F;
        startFlip();
        beginMomentumFlight(FMath.hypot(rebound.x, rebound.y));
        lastSurfaceParryFloor = isFloor;
        markParrySuccessful(Event.PARRY_SURFACE);
        return true;
    }

    private void updateParryInput(float dt) {
        boolean pressEdge = input.parrying && !previousParryInput;
        if (isParrying) {
            // An open surface parry tests every ordinary contact for a rebound before its timer
            // runs down; dives and kicks test their own impacts.
            if (parryIsSurface && env.contact && !isRocketPunchDiving && !isAirKickDashing) {
                trySurfaceParryRebound(env.contactNormal, false);
            }
            parryTimer -= dt;
            if (parryTimer <= 0.0F) {
                isParrying = false;
                parryTimer = 0.0F;
                // Only an unsuccessful standing parry earns endlag; surface parries end without
                // it.
                if (!parrySucceededThisWindow && !parryIsSurface) {
                    parryEndlag = K.PARRY_ENDLAG_DURATION;
                    emit(EventType.ParryEndlag);
                }
            }
        }

        // A surface parry is preferred whenever it is allowed, with the standing parry as the
        // fallback.
        if (pressEdge && !input.grabbing && !isGrabbing && !isOverchargeDashing) {
            if (canStartSurfaceParry()) {
                isParrying = true;
                parryIsSurface = true;
                parryTimer = K.SURFACE_PARRY_WINDOW;
                parrySucceededThisWindow = false;
                parryCooldown = K.PARRY_COOLDOWN_DURATION;
                parryEndlag = 0.0F;
                emit(EventType.ParryStart, 0.0F, 0.0F, false, Event.PARRY_SURFACE);
            } else if (canStartStandingParry()) {
                isParrying = true;
                parryIsSurface = false;
                parryTimer = K.PARRY_WINDOW;
                parrySucceededThisWindow = false;
                parryCooldown = K.PARRY_COOLDOWN_DURATION;
                emit(EventType.ParryStart, 0.0F, 0.0F, false, Event.PARRY_STANDING);
                // Looking down on a standing parry tries a ground bounce at once and otherwise
                // buffers the attempt for updateTimers to retry.
                if (input.pitch <= K.GROUND_PARRY_LOOK_DOWN_PITCH
                        && !tryApplyStandingGroundSelfParryBounce()) {
                    standingGroundSelfParryBufferTimer = K.STANDING_GROUND_SELF_PARRY_BUFFER;
                }
            }
        }
    }

    /**
     * Ends the ascent and adds a fixed multiple of the away direction to velocity.
     */
    public void onRocketAscentParried(Vec3 away) {
        isRocketPunchAscending = false;
        vel.addLocal(away.mul(34.72222F));
    }

    private void startGrabLunge() {
        // Critical is read from charge time before the charge is cleared.
        grabCritical = chargeTime >= K.CRITICAL_FIST_CHARGE_TIME;
        clearNormalPunchCharge();
        isGrabbing = true;
        grabTimer = K.PLAYER_GRAB_SWIPE_DURATION;
        grabYaw = input.yaw;
        grabStartedAirborne = isAirborneForFullChargePunch();
        grabInputBufferTimer = 0.0F;
        isRocketPunchAscending = false;
        inRocketPunchFlight = false;
        stopLandingSlide();
        // A grounded grab adds a small upward lunge, with a short grace so the next support check
        // does not cancel it.
        if (!grabStartedAirborne) {
            vel.z = Math.max(vel.z, 0.0F) + K.PLAYER_GRAB_LUNGE_GROUND_UP;
            takeoffGraceTimer = 0.15F;
        }
        emit(EventType.GrabStart, 0.0F, 0.0F, grabStartedAirborne, 0);
    }

    /**
     * Passing true starts PLAYER_GRAB_COOLDOWN; the lunge and hold timers always clear.
     */
    private void endGrab(boolean cooldown) {
        isGrabbing = false;
        isHoldingGrabbed = false;
        grabTimer = 0.0F;
        grabHoldTimer = 0.0F;
        if (cooldown) grabCooldown = K.PLAYER_GRAB_COOLDOWN;
    }

    /**
     * Host hook: a caught lunge becomes a hold, and a grounded grab stops horizontally.
     */
    public void onGrabCaught() {
        if (!isGrabbing) return;
        isGrabbing = false;
        isHoldingGrabbed = true;
        grabHoldTimer = 0.0F;
        if (!grabStartedAirborne) {
            vel.x = 0.0F;
            vel.y = 0.0F;
        }
    }

    public void onGrabBroken() {
        if (isGrabbing || isHoldingGrabbed) endGrab(true);
        isPiledriving = false;
    }

    /**
     * A piledriver needs an airborne grab start, a steeply downward pitch past the threshold and
     * the airborne punch test still true. The throw direction is lifted by 0.30 before
     * normalising, and criticals triple the force.
     */
    private void throwGrabbed() {
        boolean piledriver = grabStartedAirborne
                && input.pitch <= -1.4707963F
                && isAirborneForFullChargePunch();
        isHoldingGrabbed = false;
        grabHoldTimer = 0.0F;
        throwTimer = K.PLAYER_GRAB_THROW_DURATION;
        grabCooldown = K.PLAYER_GRAB_COOLDOWN;
        Event e = emitEvent(EventType.GrabThrow);
        Vec3 dir = FMath.aimDirection(input.yaw, input.pitch);
        dir.z += 0.30F;
        e.direction = dir.normalized();
        e.value = K.PLAYER_GRAB_THROW_FORCE * (grabCritical ? 3.0F : 1.0F);
        e.critical = grabCritical;
        e.flag = piledriver;
        if (piledriver) {
            isPiledriving = true;
            piledriverTimer = 0.0F;
        }
    }

    private void updateGrab(float dt) {
        // The grab buffer is armed on the press edge even while piledriving, so a press made then
        // can start a grab later.
        boolean grabEdge = input.grabbing && !previousGrabInput;
        boolean parryEdgeAlone = input.parrying && !previousParryInput && !input.grabbing;
        if (grabEdge) grabInputBufferTimer = K.PLAYER_GRAB_INPUT_BUFFER_DURATION;
        if (isPiledriving) return;

        // A hold pins grounded horizontal motion and throws automatically after
        // PLAYER_GRAB_HOLD_DURATION.
        if (isHoldingGrabbed) {
            grabHoldTimer += dt;
            if (grounded) {
                vel.x = 0.0F;
                vel.y = 0.0F;
            }
            if (grabHoldTimer >= K.PLAYER_GRAB_HOLD_DURATION) throwGrabbed();
            return;
        }

        if (!isGrabbing && grabInputBufferTimer > 0.0F) {
            boolean canGrabNow = grabCooldown <= 0.0F
                    && grabSuppressTimer <= 0.0F
                    && !isParrying
                    && parryEndlag <= 0.0F
                    && !isOverchargeDashing
                    && !isRocketPunchDiving
                    && !isAirKickDashing
                    && knockbackTimer <= 0.0F;
            if (canGrabNow) {
                startGrabLunge();
            }
        }

        if (isGrabbing) {
            // A parry press without grab cancels the lunge, keeping 30% of horizontal speed.
            if (parryEdgeAlone) {
                vel.x *= 0.3F;
                vel.y *= 0.3F;
                endGrab(true);
                emit(EventType.GrabCancel);
                return;
            }
            grabTimer -= dt;
            // An airborne lunge follows pitch clamped to −0.6..0.9; a grounded one sets only
            // horizontal velocity along the yaw at grab start.
            if (grabStartedAirborne) {
                Vec3 d = FMath.aimDirection(grabYaw, FMath.clamp(input.pitch, -0.6F, 0.9F));
                vel = d.mul(K.PLAYER_GRAB_LUNGE_SPEED);
            } else {
                Vec3 f = FMath.yawForward(grabYaw);
                vel.x = f.x * K.PLAYER_GRAB_LUNGE_SPEED;
                vel.y = f.y * K.PLAYER_GRAB_LUNGE_SPEED;
            }
            if (grabTimer <= 0.0F) {
                endGrab(true);
                emit(EventType.GrabMiss);
            }
        }
    }

    public void enterRagdoll(float duration, boolean hardKnockdown) {
        enterRagdoll(duration, hardKnockdown, K.HARD_KNOCKDOWN_DURATION);
    }

    /**
     * An air tech out of a hard knockdown, interrupted while still airborne, makes the new ragdoll
     * hard as well. Every move, charge and grab is dropped before limp state starts.
     */
    public void enterRagdoll(float duration, boolean hardKnockdown, float hardKnockdownSeconds) {
        boolean techedFromHardKnockdown = airTechFromHardKnockdown && !grounded;
        clearNormalPunchCharge();
        clearSelfParryInstantCharge();
        pendingTapPunchCount = 0;
        if (isAirKickDashing) stopAirKickDash();
        if (isOverchargeDashing) stopOverchargeDash(false);
        if (isGrabbing || isHoldingGrabbed) endGrab(true);
        isPiledriving = false;
        isRocketPunchDiving = false;
        isRocketPunchAscending = false;
        inRocketPunchFlight = false;
        dashCancelMomentumActive = false;
        isParrying = false;
        parryTimer = 0.0F;
        stopLandingSlide();

        boolean hard = hardKnockdown || techedFromHardKnockdown;
        isLimp = true;
        limpTimer = duration;
        ragdollElapsed = 0.0F;
        airTechUsed = false;
        airTechInputLatched = false;
        midairParryUsedThisRagdoll = false;
        midairParryWindowTimer = 0.0F;
        hardKnockdownTimer = hard ? hardKnockdownSeconds : 0.0F;
        enteredHardKnockdown = hard;
        ragdollDamageSuppressed = false;
        emit(EventType.Ragdoll, 0.0F, duration, hard, 0);
    }

    private void executeAirTech(boolean hasDirection, float dirX, float dirY) {
        // Keeps AIRTECH_MOMENTUM_RETENTION of velocity and adds AIRTECH_DASH_SPEED along the
        // chosen direction.
        vel = vel.mul(K.AIRTECH_MOMENTUM_RETENTION);
        if (hasDirection) {
            vel.x += dirX * K.AIRTECH_DASH_SPEED;
            vel.y += dirY * K.AIRTECH_DASH_SPEED;
        }
        // Upward boost so a tech out of a ragdolled fall pops you back into the air
        // instead of dumping you to the floor.
        vel.z = Math.max(K.AIRTECH_UPWARD_SPEED, vel.z);
        isLimp = false;
        airTechUsed = true;
        airTechInputLatched = false;
        // Remembers whether the ragdoll was hard, so that an interruption before landing gives a
        // hard ragdoll again.
        airTechFromHardKnockdown = enteredHardKnockdown;
        airTechLaunchTimer = K.AIRTECH_LAUNCH_DURATION;
        airTechInvulnTimer = K.AIRTECH_INVINCIBILITY_DURATION;
        grabSuppressTimer = K.AIRTECH_GRAB_SUPPRESS_DURATION;
        takeoffGraceTimer = 0.34F;
        hardKnockdownTimer = 0.0F;
        startFlip();
        emit(EventType.AirTech);
        emit(EventType.Recover);
    }

    private void updateLimp(float dt) {
        ragdollElapsed += dt;
        limpTimer -= dt;
        boolean hardKnockdown = hardKnockdownTimer > 0.0F;
        // The midair parry window opens on a parry press at most once per ragdoll and never during
        // hard knockdown.
        if (input.parrying && !previousParryInput && !hardKnockdown && !midairParryUsedThisRagdoll) {
            midairParryWindowTimer = K.MIDAIR_PARRY_WINDOW;
            midairParryUsedThisRagdoll = true;
        }

        // Grab with a direction techs at once; grab without one latches and techs on release. Hard
        // knockdown blocks both.
        if (!airTechUsed && !hardKnockdown) {
            if (input.grabbing) {
                Vec3 forward = FMath.yawForward(input.yaw);
                Vec3 right = FMath.yawRight(input.yaw);
                float moveX = input.moveX * right.x + input.moveY * forward.x;
                float moveY = input.moveX * right.y + input.moveY * forward.y;
                float magnitude = FMath.hypot(moveX, moveY);
                if (magnitude > 0.1F) {
                    executeAirTech(true, moveX / magnitude, moveY / magnitude);
                    return;
                }
                airTechInputLatched = true;
            } else if (airTechInputLatched) {
                executeAirTech(false, 0.0F, 0.0F);
                return;
            }
        }

        boolean floorSupport = env.groundSupport;
        if (env.contact || floorSupport) {
            Vec3 n = (env.contact ? env.contactNormal : env.groundNormal).copy();
            float vn = vel.dot(n);
            if (vn < 0.0F) {
                float impactSpeed = -vn;
                boolean isWall = n.z <= 0.70F;
                // A wall hit inside the parry window mirrors velocity off the wall, ends the
                // ragdoll with brief invulnerability and starts momentum flight.
                if (midairParryWindowTimer > 0.0F && isWall
                        && impactSpeed >= K.MIDAIR_PARRY_MIN_VELOCITY) {
                    vel = vel.sub(n.mul(2.0F * vn));
                    isLimp = false;
                    hardKnockdownTimer = 0.0F;
                    midairParryInvulnTimer = Math.max(midairParryInvulnTimer,
                            0.12F);
                    startFlip();
                    beginMomentumFlight(FMath.hypot(vel.x, vel.y));
                    markParrySuccessful(Event.PARRY_RAGDOLL_WALL);
                    emit(EventType.Recover);
                    return;
                }

                // Damage is (impact − COLLISION_DAMAGE_MIN_SPEED)^1.5 × COLLISION_DAMAGE_SCALE, so
                // exceeding the minimum by 4 gives 8 × scale; a cooldown limits it to one hit per
                // window.
                if (impactSpeed > K.COLLISION_DAMAGE_MIN_SPEED
                        && collisionDamageCooldown <= 0.0F
                        && airTechInvulnTimer <= 0.0F
                        && !ragdollDamageSuppressed) {
                    collisionDamageCooldown = K.COLLISION_DAMAGE_COOLDOWN;
                    Event e = emitEvent(EventType.RagdollImpact);
                    e.value = FMath.pow(impactSpeed - K.COLLISION_DAMAGE_MIN_SPEED,
                            1.5F) * K.COLLISION_DAMAGE_SCALE;
                    e.strength = impactSpeed;
                    e.position = (env.contact ? env.contactPoint : env.position).copy();
                    e.direction = n.copy();
                }
                // Subtracting 1.1 × vn leaves a tenth of the normal speed reversed, so vn −10
                // becomes +1.
                vel = vel.sub(n.mul(1.1F * vn));
            }
        }

        // Ground friction removes (0.3 × |gravity| + 0.1 × speed) × dt of horizontal speed per
        // tick, never below zero.
        if (floorSupport) {
            float speed = FMath.hypot(vel.x, vel.y);
            if (speed > 0.0001F) {
                float decel = (0.3F * Math.abs(env.gravity)
                        + 0.1F * speed) * dt;
                float scale = Math.max(0.0F, speed - decel) / speed;
                vel.x *= scale;
                vel.y *= scale;
            }
            if (vel.z < 0.0F) vel.z = 0.0F;
        } else {
            vel.z += env.gravity * dt;
        }

        float speed = vel.length();
        // Recovery needs both timers spent and speed below RAGDOLL_RECOVERY_SPEED, or 12 s elapsed
        // as a hard limit. Airborne recovery clamps each horizontal axis to ±12; grounded recovery
        // clears the hard-knockdown tech memory.
        if ((limpTimer <= 0.0F && hardKnockdownTimer <= 0.0F
                && speed < K.RAGDOLL_RECOVERY_SPEED)
                || ragdollElapsed > 12.0F) {
            isLimp = false;
            if (!grounded) {
                vel.x = FMath.clamp(vel.x, -12.0F,
                        12.0F);
                vel.y = FMath.clamp(vel.y, -12.0F,
                        12.0F);
            } else {
                airTechFromHardKnockdown = false;
            }
            emit(EventType.Recover);
        }
    }
}
