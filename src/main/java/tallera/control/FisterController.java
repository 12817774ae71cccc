package tallera.control;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import tallera.FisterMod;
import tallera.Units;
import tallera.compat.Mc;
import tallera.net.Net;
import tallera.server.FisterBlocks;
import tallera.server.FisterWorld;
import tallera.server.FisterWorld.Fx;
import tallera.sim.Buttons;
import tallera.sim.Environment;
import tallera.sim.Event;
import tallera.sim.FMath;
import tallera.sim.K;
import tallera.sim.Sim;
import tallera.sim.Vec3;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * The seam shared by the local player and John Fister: steps the {@link Sim} at its fixed 60 Hz,
 * moves the body by the sim's velocity and turns what the sim does into hits, effects and broken
 * blocks. Everything outward goes through the hooks, which each side implements.
 */
public abstract class FisterController {
    /** Fister HP dealt by a strike of strength 1; FisterServer and FisterNpc read damage back by the same 50. */
    private static final float HP_PER_STRENGTH = K.BASE_HEALTH / 4;
    /** Blocks the ground probe looks below the feet. */
    private static final double PROBE = 4;

    public Sim sim = new Sim();
    protected Buttons buttons = new Buttons();
    /** Input clock in seconds, kept by the subclass. */
    protected double clock;
    protected boolean allowInput = true;
    protected float yaw, pitch, moveX, moveY;
    /** The environment of the latest step. */
    protected Environment lastEnv = new Environment();

    /** Sim steps owed, in 1/60 s. */
    private double steps;
    private float tickSeconds = .05f;
    /** Normal and point of the last move's collision, sim space; null when it went free. */
    private Vec3 touch, touchAt;
    private class_1297 grabbed, lock;
    /** Bodies already struck by the running rocket ascent or railing dash. */
    private final Set<class_1297> struck = new HashSet<>();

    // ------------------------------------------------------------------ hooks

    protected abstract class_1309 body();

    /** One attack verb on target, as FisterServer.applyOn reads it. */
    protected abstract void act(int type, class_1297 target, float a, float b, float c, float d, float e);

    protected abstract void selfDamage(float fisterHp);

    protected abstract void selfKill();

    protected abstract boolean isRagdolled(class_1297 e);

    protected abstract boolean isHardKnocked(class_1297 e);

    /** Whether target parries our strike right now; the defender's side of the parry is done here. */
    protected abstract boolean defenderParries(class_1297 target);

    /** Null for a body that is not a fister. */
    protected abstract Boolean fisterGrounded(class_1297 e);

    protected abstract boolean lethalSelf();

    protected abstract boolean breaksBlocks();

    protected abstract void breakBlocks(List<class_2338> cells, float maxHardness);

    protected abstract boolean canTarget(class_1297 e);

    protected abstract void fx(int id, class_243 at, float p1, float p2);

    protected abstract void punchFx(class_243 at, class_243 dir, float strength);

    protected abstract void sound(String name, class_243 at, float volume, float pitch);

    protected abstract void anim(int kind, float a, float b);

    protected void shake(float intensity) {
    }

    protected void flash(int colour, float intensity) {
    }

    protected void criticalIcon() {
    }

    /** Runs before each sim step, to set buttons and aim. */
    protected void beforeSimTick() {
    }

    protected boolean keepsSimulatingWhenDead() {
        return false;
    }

    // ------------------------------------------------------------------ stepping

    /** Runs the fixed 1/60 s steps of Sim.tick that dt seconds of game time owe. */
    protected void advance(float dt) {
        tickSeconds = dt;
        // Counted in double, so a 0.05 s tick owes exactly three steps and no rounding drops one.
        for (steps += dt * 60d; steps > .999; steps--)
            step();
    }

    private void step() {
        class_1309 b = body();
        beforeSimTick();
        var in = buttons.toInput(yaw, pitch, moveX, moveY, allowInput);
        lastEnv = sense(b);
        // Sim.reset restores the default, so the option is applied before every step.
        sim.whiffKnockdowns = FisterMod.config.whiffKnockdowns;
        sim.tick(in, lastEnv);
        Vec3 wall = touch != null && touch.z == 0 ? touch : null;
        touch = null;
        if (sim.wantsVelocityControl())
            move(b, wall);
        handleEvents(b);
    }

    private Environment sense(class_1309 b) {
        Environment env = new Environment();
        class_243 feet = b.method_19538();
        env.position = Units.bodyCentre(feet);
        class_3965 h = ray(b, feet.method_1031(0, .2, 0), feet.method_1031(0, -PROBE, 0));
        env.groundClearance = (float) (hit(h) ? Math.max(0, feet.field_1351 - h.method_17784().field_1351) : PROBE) / Units.S;
        if (hit(h))
            env.groundNormal = Units.dirToSim(Mc.normal(h.method_17780()));
        env.groundSupport = b.method_24828() || env.groundClearance <= K.GROUND_SUPPORT_CLEARANCE_EPSILON;
        if (touch != null) {
            env.contact = true;
            env.contactNormal = touch;
            env.contactPoint = touchAt;
        }
        env.dead = !b.method_5805() && !keepsSimulatingWhenDead();
        return env;
    }

    /** {@code wall}: the wall the last move met, if any. */
    private void move(class_1309 b, Vec3 wall) {
        Vec3 v = sim.velocity();
        class_243 want = Units.velToMcPerTick(v, K.SIMULATION_DT);
        // A grounded body presses down by the support epsilon, so it keeps floor contact and
        // follows small drops.
        if (sim.isGrounded() && v.z <= 0)
            want = want.method_1031(0, -K.GROUND_SUPPORT_CLEARANCE_EPSILON * Units.S, 0);
        class_243 from = b.method_19538();
        b.method_5784(class_1313.field_6308, want);
        b.method_18799(Units.velToMcPerTick(v, tickSeconds));
        class_243 d = b.method_19538().method_1020(from);
        double nx = stop(want.field_1352, d.field_1352), nz = stop(want.field_1350, d.field_1350);
        // A wall wins over the floor under it, so pushing into a wall reads as wall contact.
        double ny = nx != 0 || nz != 0 ? 0 : stop(want.field_1351, d.field_1351);
        // Standing held against that wall by the sim, with no other cut than the floor's, it still
        // touches it; once off the floor it does not.
        if (wall != null && nx == 0 && nz == 0 && ny > 0 && Units.dirToSim(d).dot(wall) < 1e-5) {
            touch = wall;
            return;
        }
        if (nx == 0 && ny == 0 && nz == 0)
            return;
        touch = Units.dirToSim(new class_243(nx, ny, nz)).normalized();
        // The middle of the box face that met the surface.
        class_238 bb = b.method_5829();
        touchAt = Units.posToSim(new class_243(
            (bb.field_1323 + bb.field_1320 - nx * (bb.field_1320 - bb.field_1323)) / 2,
            (bb.field_1322 + bb.field_1325 - ny * (bb.field_1325 - bb.field_1322)) / 2,
            (bb.field_1321 + bb.field_1324 - nz * (bb.field_1324 - bb.field_1321)) / 2));
    }

    /** The normal along an axis the move could not finish: against the wanted motion. */
    private static double stop(double want, double moved) {
        return Math.abs(moved) < Math.abs(want) - 1e-5 ? -Math.signum(want) : 0;
    }

    // ------------------------------------------------------------------ events

    /** Answers the sim's pending events and the hits of the moves under way. */
    public void handleEvents(class_1297 self) {
        drain(self);
        contacts(self);
        // The host calls made by the contact checks raise events of their own.
        drain(self);
    }

    private void drain(class_1297 self) {
        // Handlers add events, so the list is read until it is empty.
        for (List<Event> l; !(l = sim.events()).isEmpty(); )
            on(self, l.remove(0));
    }

    private void on(class_1297 self, Event e) {
        class_243 feet = self.method_19538(), at = Units.posToMc(e.position);
        switch (e.type) {
            case ChargeReady -> {
                anim(2, 0, 0);
                sound("reload", feet, 1, 1);
            }
            case PunchThrown -> punch(self, e);
            case RocketPunchLaunch, DiveStart, AirKickStart, AirTech -> sound("lunge", feet, 1, 1);
            case GrabStart -> sound("grab_lunge", feet, 1, 1);
            case GrabThrow -> throwGrabbed(self, e);
            case RailingStart -> sound("overcharge_dash_screech", feet, 1, 1);
            case RailingMegaBoost -> {
                fx(Fx.MEGA_BOOST, at, 1, 0);
                sound("railing_sonic_boom", at, 1, 1);
            }
            case RailingBounce -> {
                fx(Fx.RAILING_BOUNCE, at, 1 + e.strength, 0);
                sound("crack", at, 1, 1);
                crater(self, at, 1 + e.strength, e.flag ? FisterBlocks.RAILING_MEGA : FisterBlocks.RAILING);
            }
            case AirKickWhiff -> {
                fx(Fx.AIRKICK_WHIFF, at, 1, 0);
                crater(self, at, 1, FisterBlocks.AIR_KICK);
            }
            case GroundPunchHop -> {
                // The hop's shockwave pops up what stands around.
                for (class_1297 t : targets(self, Units.bodyCentre(feet), K.GROUND_PUNCH_HOP_RADIUS + K.SHOCKWAVE_HEIGHT_BAND,
                        ring(K.GROUND_PUNCH_HOP_RADIUS)))
                    if (grounded(t))
                        act(Net.Action.LAUNCH, t, 0, 0, K.GROUND_PUNCH_HOP_PUNCH_LAUNCH, 0, 0);
                fx(Fx.GROUND_HOP, feet, e.strength, 0);
                crater(self, feet, e.strength, FisterBlocks.GROUND_HOP);
            }
            case DiveImpact, DiveObstacle -> sim.resolveDiveImpact(impact(self, e.position, e.value));
            case PiledriverImpact -> {
                // The held body trails the dive, so it is slammed wherever it is.
                class_1297 t = grabbed;
                releaseGrabbed(false);
                if (t != null)
                    kill(t, new Vec3(0, 0, K.SHOCKWAVE_BASE_VELOCITY * e.value));
                impact(self, e.position, e.value);
            }
            case ParrySuccess -> {
                if (e.kind == Event.PARRY_STANDING)
                    sim.addHitFreeze(K.PARRY_HIT_FREEZE);
                // The railing's wall parry also reports PARRY_SURFACE, but keeps dashing.
                if (e.kind == Event.PARRY_SURFACE && !sim.isOverchargeDashing())
                    sim.scaleLaunch(1 + (sim.lastSurfaceParryFloor() ? FisterMod.config.groundParryBoost
                        : FisterMod.config.wallParryBoost));
                fx(Fx.PARRY, at, 1, 0);
                sound("parry_success", feet, 1, 1);
            }
            case OverchargeWarning -> flash(0xFF4A1F, .25f);
            case OverchargeExplode -> {
                boolean lethal = lethalSelf();
                fx(lethal ? Fx.DEATH : Fx.EXPLODE, at, 1, 0);
                sound(lethal ? "disintegrated" : "explode", feet, 1, 1);
                shake(1);
                flash(0xFF4A1F, .5f);
                if (lethal)
                    selfKill();
                else
                    selfDamage(HP_PER_STRENGTH);
            }
            case RagdollImpact -> {
                hurt(feet, e.value);
                fx(Fx.IMPACT, at, Math.min(1, e.value / 15), Math.min(1, .3f + e.value / 20));
                // A slam breaks blocks on the struck side as FisterWorld's victims do.
                float hardness = Math.min(1.5f, (e.strength - 20) / 15);
                if (hardness > 0 && breaksBlocks())
                    breakBlocks(FisterBlocks.box(self.method_37908(),
                        self.method_5829().method_997(Units.dirToMc(e.direction).method_1021(-.3)), hardness), hardness);
            }
            case SelfDamage -> hurt(feet, e.value);
            // The rest are drawn from the sim state by the animator and FisterFx.body; a hold
            // the sim ended is let go by contacts.
            default -> {
            }
        }
    }

    private void hurt(class_243 at, float fisterHp) {
        selfDamage(fisterHp);
        anim(4, 0, 0);
        sound("damage_taken", at, 1, 1);
    }

    private void punch(class_1297 self, Event e) {
        anim(1, e.strength, pitch);
        if (e.critical)
            criticalIcon();
        Vec3 me = Units.bodyCentre(self.method_19538()), d = e.direction, f = new Vec3(d.x, d.y, 0).normalized();
        // The critical dash strikes down its lane; every other punch sweeps the aim's arc.
        List<class_1297> hit = e.kind == Event.PUNCH_CRITICAL_DASH
            ? targets(self, me, K.CRITICAL_DASH_RANGE, v -> v.dot(f) > 0 && v.dot(f) <= K.CRITICAL_DASH_RANGE
                && Math.abs(v.z) <= K.CRITICAL_DASH_MAX_VERTICAL
                && Math.abs(v.x * f.y - v.y * f.x) <= K.CRITICAL_DASH_LANE_RADIUS)
            : swing(self, me, d);
        for (class_1297 t : hit) {
            if (defenderParries(t)) {
                countered(self, t, speed(e.strength) * K.PARRY_COUNTER_IMPULSE_MULTIPLIER);
                return;
            }
            land(t, d, e.strength, e.critical, e.flag);
        }
        if (!hit.isEmpty())
            return;
        // Nobody in reach: a wall in reach takes the punch and pushes back. Floors and ceilings
        // are left to the ground punch.
        class_243 from = Units.posToMc(me);
        class_3965 h = ray(self, from, from.method_1019(Units.dirToMc(d).method_1021(K.PLAYER_PUNCH_RANGE * Units.S)));
        if (!hit(h) || Mc.normal(h.method_17780()).field_1351 != 0)
            return;
        sim.applyWallPunchRecoil(e.strength);
        fx(Fx.WALL_PUNCH, h.method_17784(), e.strength, 0);
        sound("crack", h.method_17784(), e.strength, 1);
        crater(self, h.method_17784(), e.strength,
            e.critical ? FisterBlocks.CRITICAL_PUNCH : e.strength * FisterBlocks.PUNCH_PER_STRENGTH);
    }

    /** Whether a punch thrown now along self's look would land on someone. */
    public boolean punchWouldHit(class_1297 self) {
        return !swing(self, Units.bodyCentre(self.method_19538()),
            FMath.aimDirection(Units.simYaw(self.method_36454()), Units.simPitch(self.method_36455()))).isEmpty();
    }

    private List<class_1297> swing(class_1297 self, Vec3 me, Vec3 aim) {
        float r = K.PLAYER_PUNCH_RANGE + K.PLAYER_PUNCH_HIT_RADIUS;
        return targets(self, me, r, v -> v.length() <= r && cone(v, aim, K.PLAYER_PUNCH_ARC / 2));
    }

    private static float speed(float strength) {
        return FMath.lerp(K.PUNCH_BASE_VELOCITY, K.PUNCH_MAX_VELOCITY, strength);
    }

    /**
     * A landed strike of strength s along dir: damage, then a launch, a stagger below the ragdoll
     * threshold, or a push for a body already limp. A critical strike, or a full one on a body at
     * finisher health, kills.
     */
    private void land(class_1297 t, Vec3 dir, float s, boolean critical, boolean uppercut) {
        class_1309 l = (class_1309) t;
        float hp = l.method_6032() * K.BASE_HEALTH / l.method_6063(), speed = speed(s);
        boolean full = s >= K.FINISHER_MIN_STRENGTH;
        Vec3 v = dir.mul(speed);
        if (critical || full && hp <= K.FINISHER_HEALTH) {
            kill(t, dir.mul(uppercut ? K.UPPERCUT_KILL_IMPULSE / K.RAGDOLL_MASS : speed * K.CRITICAL_IMPULSE_MULTIPLIER));
        } else {
            act(Net.Action.DAMAGE, t, s * HP_PER_STRENGTH, 0, 0, 0, 0);
            if (isRagdolled(t))
                act(Net.Action.PUSH, t, v.x, v.y, v.z, 0, 0);
            else if (s >= K.RAGDOLL_PUNCH_THRESHOLD)
                act(Net.Action.LAUNCH, t, v.x, v.y, v.z, full && hp <= K.BASE_HEALTH * K.FINISHER_KNOCKDOWN_HEALTH_FRACTION
                    ? K.HARD_KNOCKDOWN_DURATION : 0, 0);
            else
                act(Net.Action.STAGGER, t, s, v.x, v.y, v.z, 0);
        }
        class_243 at = Units.posToMc(FisterWorld.bodyCentre(t));
        punchFx(at, Units.dirToMc(dir), s);
        sound(critical ? "criticalhit" : uppercut ? "uppercutcounter" : "punch", at, .5f + .5f * s, 1);
        anim(3, .09f * s, 0);
        shake(.1f + .2f * s);
    }

    private void kill(class_1297 t, Vec3 v) {
        act(Net.Action.KILL_LAUNCH, t, v.x, v.y, v.z, 0, 0);
        class_243 at = Units.posToMc(FisterWorld.bodyCentre(t));
        fx(Fx.KILL, at, 1, 0);
        sound("kill", at, 1, 1);
    }

    /**
     * Our strike was parried: launched back from t, limp 3 s with 2 s hard knockdown, as
     * FisterServer launches a parried attacker.
     */
    private void countered(class_1297 self, class_1297 t, float speed) {
        Vec3 d = away(self, t);
        d.z = .3f;
        sim.setVelocity(d.normalized().mul(speed));
        sim.enterRagdoll(3, true, 2);
    }

    /** Horizontal unit vector from t towards self. */
    private static Vec3 away(class_1297 self, class_1297 t) {
        Vec3 d = Units.bodyCentre(self.method_19538()).sub(FisterWorld.bodyCentre(t));
        return new Vec3(d.x, d.y, 0).normalized();
    }

    /** A dive or piledriver landing of intensity k at p (sim space); true when it struck anyone. */
    private boolean impact(class_1297 self, Vec3 p, float k) {
        List<class_1297> hit = targets(self, p, K.DIVE_LANDING_KILL_RADIUS + K.SHOCKWAVE_HEIGHT_BAND,
            ring(K.DIVE_LANDING_KILL_RADIUS));
        for (class_1297 t : hit)
            kill(t, new Vec3(0, 0, K.SHOCKWAVE_BASE_VELOCITY * k));
        class_243 at = Units.posToMc(p);
        fx(Fx.DIVE_LAND, at, k, 0);
        sound("crack", at, 1, 1);
        shake(.3f * k);
        crater(self, at, k, FisterBlocks.DIVE);
        return !hit.isEmpty();
    }

    private void throwGrabbed(class_1297 self, Event e) {
        if (e.critical)
            criticalIcon();
        class_1297 t = grabbed;
        // A piledriver holds on down to its impact.
        if (e.flag || t == null)
            return;
        releaseGrabbed(false);
        Vec3 v = e.direction.mul(e.value);
        act(Net.Action.LAUNCH, t, v.x, v.y, v.z, K.PLAYER_GRAB_THROWN_HARD_KNOCKDOWN, K.PLAYER_GRAB_THROWN_RAGDOLL_SECONDS);
        sound("lunge", self.method_19538(), 1, 1);
    }

    /** Lets go of the held body; broken also ends the hold in the sim. */
    protected void releaseGrabbed(boolean broken) {
        if (grabbed != null)
            act(Net.Action.RELEASE, grabbed, 0, 0, 0, 0, 0);
        grabbed = null;
        if (broken)
            sim.onGrabBroken();
    }

    private void crater(class_1297 self, class_243 at, double radius, float hardness) {
        if (breaksBlocks())
            breakBlocks(FisterBlocks.sphere(self.method_37908(), at, radius, hardness), hardness);
    }

    // ------------------------------------------------------------------ moves under way

    private void contacts(class_1297 self) {
        Vec3 me = Units.bodyCentre(self.method_19538());
        if (grabbed != null) {
            if (!grabbed.method_5805())
                releaseGrabbed(true);
            // The sim ends a hold by itself when we are hit or ragdolled.
            else if (!sim.isHoldingGrabbed() && !sim.isPiledriving())
                releaseGrabbed(false);
            else {
                Vec3 g = me.add(FMath.yawForward(yaw).mul(K.PLAYER_GRAB_HOLD_FORWARD));
                act(Net.Action.HOLD, grabbed, g.x, g.y, g.z + K.PLAYER_GRAB_HOLD_HEIGHT, 0, 0);
            }
        } else if (sim.isGrabbing()) {
            boolean air = sim.grabStartedAirborne();
            float r = air ? K.PLAYER_GRAB_AIR_RANGE : K.PLAYER_GRAB_RANGE;
            float dz = air ? K.PLAYER_GRAB_AIR_VERTICAL : K.PLAYER_GRAB_VERTICAL;
            float half = (air ? K.PLAYER_GRAB_AIR_ANGLE : K.PLAYER_GRAB_ANGLE) / 2;
            Vec3 f = FMath.yawForward(yaw);
            // A body pinned by a hard knockdown cannot be picked up.
            List<class_1297> in = targets(self, me, r + dz, v -> FMath.hypot(v.x, v.y) <= r && Math.abs(v.z) <= dz
                && cone(new Vec3(v.x, v.y, 0), f, half));
            in.removeIf(this::isHardKnocked);
            class_1297 t = nearest(self, in);
            if (t != null && defenderParries(t)) {
                sim.onGrabBroken();
            } else if (t != null) {
                act(Net.Action.GRAB, t, 0, 0, 0, 0, 0);
                sim.onGrabCaught();
                grabbed = t;
            }
        }

        if (sim.isAirKickDashing()) {
            // Homing follows the body locked while charging, until it is lost.
            sim.setAirKickHomingTarget(lock != null && lock.method_5805(), lock != null ? FisterWorld.bodyCentre(lock) : me);
            float h = K.AIR_KICK_DASH_TARGET_HALF_HEIGHT, r = K.AIR_KICK_DASH_HIT_RADIUS;
            List<class_1297> hit = targets(self, me, r + h, v -> reach(v, h) <= r);
            for (class_1297 t : hit) {
                if (defenderParries(t)) {
                    countered(self, t, K.AIR_KICK_PARRY_COUNTER_IMPULSE / K.RAGDOLL_MASS);
                    break;
                }
                float k = sim.airKickImpactScale();
                Vec3 v = sim.airKickDirection().mul(K.AIR_KICK_IMPULSE / K.RAGDOLL_MASS * k);
                act(Net.Action.DAMAGE, t, k * HP_PER_STRENGTH, 0, 0, 0, 0);
                act(Net.Action.LAUNCH, t, v.x, v.y, v.z, K.HARD_KNOCKDOWN_DURATION, 0);
                class_243 at = Units.posToMc(FisterWorld.bodyCentre(t));
                fx(Fx.AIRKICK_HIT, at, k, 0);
                sound("crack", at, 1, 1);
                anim(3, .09f, 0);
                shake(.3f);
            }
            if (!hit.isEmpty())
                sim.onAirKickHit();
        } else {
            // A full charge held in the air builds a lock on a body under the aim.
            float r = K.AIR_KICK_DASH_BASE_SPEED;
            Vec3 aim = FMath.aimDirection(yaw, pitch);
            lock = sim.charge() >= 1 && sim.isAirborneForFullChargePunch()
                ? nearest(self, targets(self, me, r, v -> v.length() <= r && cone(v, aim, K.AIR_KICK_HOMING_MAX_OFF_AXIS)))
                : null;
            sim.setAirKickLockCandidate(lock != null);
        }

        if (sim.isRocketPunchAscending() && sim.rocketAscentTimer() >= K.ROCKET_PUNCH_ASCENT_ARM_TIME) {
            float r = K.ROCKET_PUNCH_ASCENT_HIT_RADIUS;
            for (class_1297 t : targets(self, me, r, v -> v.length() <= r)) {
                if (!struck.add(t))
                    continue;
                if (defenderParries(t)) {
                    sim.onRocketAscentParried(away(self, t));
                    break;
                }
                land(t, sim.velocity().normalized(), sim.rocketAscentCharge(), false, true);
            }
        }

        if (sim.isOverchargeDashing()) {
            float h = K.OVERCHARGE_DASH_TARGET_HALF_HEIGHT, r = K.RAILING_PLAYER_HIT_RADIUS;
            for (class_1297 t : targets(self, me, r + h, v -> reach(v, h) <= r)) {
                if (!struck.add(t))
                    continue;
                if (defenderParries(t)) {
                    countered(self, t, K.PUNCH_MAX_VELOCITY * K.PARRY_COUNTER_IMPULSE_MULTIPLIER);
                    break;
                }
                boolean mega = sim.isOverchargeDashMegaBoosted();
                float charged = sim.overchargeDashLaunchChargeTime();
                Vec3 v = sim.velocity();
                if (mega) {
                    kill(t, v);
                } else {
                    act(Net.Action.DAMAGE, t, HP_PER_STRENGTH, 0, 0, 0, 0);
                    act(Net.Action.LAUNCH, t, v.x, v.y, v.z, charged >= K.RAILING_HARD_KNOCKDOWN_MIN_CHARGE ? K.HARD_KNOCKDOWN_DURATION : 0, 0);
                }
                class_243 at = Units.posToMc(FisterWorld.bodyCentre(t));
                fx(Fx.RAILING_HIT, at, (mega ? 2 : 1) + Sim.railingTuningProgress(charged), 0);
                sound("crack", at, 1, 1);
                // A mega-boosted dash flattens what it hits and runs on; any other hit ends it.
                sim.onRailingHit(mega);
                if (!sim.isOverchargeDashing())
                    break;
            }
        }
        if (!sim.isRocketPunchAscending() && !sim.isOverchargeDashing())
            struck.clear();
    }

    // ------------------------------------------------------------------ queries

    /** Living bodies around self that canTarget allows, whose centre, seen from the sim point from, passes in. */
    private List<class_1297> targets(class_1297 self, Vec3 from, float reach, Predicate<Vec3> in) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : self.method_37908().method_8333(self, self.method_5829().method_1014(reach * Units.S),
                x -> x instanceof class_1309 && x.method_5805() && canTarget(x)))
            if (in.test(FisterWorld.bodyCentre(e).sub(from)))
                out.add(e);
        return out;
    }

    private static class_1297 nearest(class_1297 self, List<class_1297> l) {
        return l.stream().min(Comparator.comparingDouble(e -> e.method_5739(self))).orElse(null);
    }

    /** Within r horizontally and the shockwave's height band. */
    private static Predicate<Vec3> ring(float r) {
        return v -> FMath.hypot(v.x, v.y) <= r && Math.abs(v.z) <= K.SHOCKWAVE_HEIGHT_BAND;
    }

    private static boolean cone(Vec3 v, Vec3 dir, float halfAngle) {
        return v.normalized().dot(dir) >= FMath.cos(halfAngle);
    }

    /** Distance to a body taken as an upright segment of half height h about the centre v points at. */
    private static float reach(Vec3 v, float h) {
        return FMath.hypot(FMath.hypot(v.x, v.y), Math.max(0, Math.abs(v.z) - h));
    }

    private boolean grounded(class_1297 e) {
        Boolean g = fisterGrounded(e);
        return g != null ? g : e.method_24828();
    }

    private static class_3965 ray(class_1297 e, class_243 from, class_243 to) {
        return e.method_37908().method_17742(new class_3959(from, to,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, e));
    }

    private static boolean hit(class_3965 h) {
        return h.method_17783() != class_239.class_240.field_1333;
    }
}
