package tallera.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tallera.FisterMod;
import tallera.Units;
import tallera.compat.Mc;
import tallera.net.Net;
import tallera.sim.K;
import tallera.sim.Vec3;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Server-side launching and limp ragdoll for entities that are not
 * Fister-simulated: a per-entity {@link Victim} record driven by the server
 * tick.
 *
 * <p>Each victim has its own velocity in simulation units/s, integrated under
 * gravity, ground friction and light drag. Velocity lost to collisions counts
 * as a slam and deals impact damage. Mobs have their AI switched off while
 * ragdolled and get their previous {@code NoAI} flag back once they have
 * settled for a beat.
 */
public final class FisterWorld {

    /** One server tick, in seconds. */
    private static final float DT = 0.05f;
    /** Downward move in blocks per tick applied while grounded, so the body keeps floor contact. */
    private static final double GROUND_PROBE = 0.08d;
    /** Squared move (blocks per tick) below which a victim counts as at rest. */
    private static final double REST_MOVE_SQR = 1.0E-4D;

    /** Server-only state for one ragdolled entity. */
    public static final class Victim {
        final class_1309 entity;
        class_1297 attacker;
        /** Remaining velocity, simulation units/s. */
        Vec3 vel = new Vec3();
        float limp, hardKnockdown, damageCooldown, bowlCooldown, settle;
        boolean savedNoAi;
        boolean grabbed, dead;
        float deadTime;
        boolean announcedLimp;

        Victim(class_1309 entity) {
            this.entity = entity;
        }
    }

    private static final Map<class_1309, Victim> VICTIMS = new HashMap<>();

    private FisterWorld() {}

    // --- queries ------------------------------------------------------------

    /** Whether {@code e} is currently ragdolled, server-side. */
    public static boolean isRagdolled(class_1297 e) {
        if (e instanceof FisterTarget t) {
            return t.fisterSim().isLimp();
        }
        if (e instanceof class_3222 p && FisterServer.isFister(p)) {
            return FisterServer.snapshot(p).isLimp();
        }
        Victim v = VICTIMS.get(e);
        // A victim still counts as ragdolled after its limp time has run out for as long as it
        // stays airborne.
        return (v != null && v.limp > 0f) || (v != null && !v.entity.method_24828());
    }

    /** Whether {@code e} is currently hard-knocked off its feet. */
    public static boolean isHardKnocked(class_1297 e) {
        if (e instanceof FisterTarget t) {
            return t.fisterSim().isHardKnockdown();
        }
        if (e instanceof class_3222 p && FisterServer.isFister(p)) {
            return FisterServer.snapshot(p).isHardKnockdown();
        }
        Victim v = VICTIMS.get(e);
        return v != null && v.hardKnockdown > 0f;
    }

    /** Mid-body position in simulation space. */
    public static Vec3 bodyCentre(class_1297 e) {
        return tallera.Units.posToSim(e.method_19538().method_1031(0, e.method_17682() * 0.5d, 0));
    }

    // --- damage ---------------------------------------------------------------

    public static class_1282 source(class_3218 level, class_1297 attacker) {
        if (attacker instanceof class_1657 p) {
            return level.method_48963().method_48802(p);
        }
        if (attacker instanceof class_1309 living) {
            return level.method_48963().method_48812(living);
        }
        return level.method_48963().method_48830();
    }

    /**
     * Applies {@code fisterHp} of Fister-scaled damage from {@code attacker},
     * scaled to the target's max health. Fister players route through
     * {@link FisterServer#damageFister} instead.
     */
    public static void damage(class_1297 attacker, class_1297 target, float fisterHp) {
        if (fisterHp <= 0f || !(target instanceof class_1309 living)
                || !(target.method_37908() instanceof class_3218 level)) {
            return;
        }
        if (target instanceof class_3222 p && FisterServer.isFister(p)) {
            FisterServer.damageFister(p, fisterHp, attacker);
            return;
        }
        float amount = tallera.Units.scaleHealth(fisterHp, living.method_6063());
        // Clear the invulnerability window so back-to-back hits all land.
        Mc.clearInvulnerableTime(living);
        Mc.hurt(living, level, source(level, attacker), amount);
    }

    /** Kills {@code target} with overkill damage based on its current health. */
    public static void kill(class_1297 attacker, class_1297 target) {
        if (!(target instanceof class_1309 living) || !(target.method_37908() instanceof class_3218 level)) {
            return;
        }
        Mc.clearInvulnerableTime(living);
        // The damage is always well over the current health: ten times that health plus 1000, with
        // a floor of 1 health, so armour or reductions can hardly absorb it.
        Mc.hurt(living, level, source(level, attacker), Math.max(living.method_6032(), 1f) * 10f + 1000f);
    }

    // --- launch -----------------------------------------------------------------

    /**
     * Launches {@code target} with {@code velSim} (simulation units/s): limp for
     * {@code limpSeconds} (a default when not positive) and, when
     * {@code hardKnockdown > 0}, hard-knocked-down for that many seconds.
     * Returns false for targets that cannot be launched.
     */
    public static boolean launch(
        class_1297 attacker,
        class_1297 target,
        Vec3 velSim,
        float hardKnockdown,
        float limpSeconds
    ) {
        if (target instanceof FisterTarget t) {
            t.fisterSim().setVelocity(velSim);
            t.fisterSim().enterRagdoll(limpSeconds > 0 ? limpSeconds : 2f, hardKnockdown > 0,
                hardKnockdown > 0 ? hardKnockdown : 2f);
            return true;
        }
        if (target instanceof class_3222 p) {
            if (FisterServer.isFister(p)) {
                ServerPlayNetworking.send(p, new Net.SelfEvent(Net.SelfEvent.LAUNCH,
                    velSim.x, velSim.y, velSim.z,
                    hardKnockdown, limpSeconds > 0 ? limpSeconds : 2f));
            } else {
                p.method_18799(tallera.Units.velToMcPerTick(velSim, DT));
                Mc.markVelocityDirty(p);
            }
            return true;
        }
        // Living targets that are alive, or dead bodies still in the world.
        if (!(target instanceof class_1309 living) || !(living.method_5805() || living.method_6032() <= 0f)) {
            return false;
        }
        if (!(target instanceof class_1308)) {
            // Non-mob living entities: impulse only.
            living.method_18799(tallera.Units.velToMcPerTick(velSim, DT));
            Mc.markVelocityDirty(living);
            return true;
        }
        // The NoAI flag is saved only when the record is first created, so launching an
        // already-ragdolled mob again keeps the flag it had before its first launch rather than
        // the forced true.
        Victim v = VICTIMS.computeIfAbsent(living, e -> {
            Victim nv = new Victim(e);
            nv.savedNoAi = ((class_1308) e).method_5987();
            return nv;
        });
        ((class_1308) living).method_5977(true);
        v.attacker = attacker;
        v.vel = velSim.copy();
        // The knockdown and limp times only ever grow on a relaunch; a weaker hit never shortens
        // the ragdoll that is already running.
        v.hardKnockdown = Math.max(v.hardKnockdown, hardKnockdown);
        // Limp outlasts the airtime; faster launches hold it a little longer.
        float speed = velSim.length();
        float tail = 0.5f;
        // With no limp time given, a speed of 25 units/s gives 0.5 + 3.0 = 3.5 s, and the time is
        // capped at 4 s.
        v.limp = Math.max(v.limp, limpSeconds > 0 ? limpSeconds : tail + Math.min(speed * 72f / 600f, 3.5f));
        v.settle = 0f;
        // This short grace period keeps the launch tick itself from registering as a slam.
        v.damageCooldown = Math.max(v.damageCooldown, 0.1f);
        announce(v, true);
        return true;
    }

    /** Ragdoll-friendly impulse added to the target's current motion. */
    public static void push(class_1297 attacker, class_1297 target, Vec3 velSim) {
        if (target instanceof FisterTarget t) {
            t.fisterSim().applyImpulseVelocity(velSim);
            return;
        }
        if (target instanceof class_3222 p && FisterServer.isFister(p)) {
            ServerPlayNetworking.send(p, new Net.SelfEvent(Net.SelfEvent.PUSH,
                velSim.x, velSim.y, velSim.z, 0f, 0f));
            return;
        }
        Victim v = VICTIMS.get(target);
        if (v != null) {
            v.vel.addLocal(velSim);
            return;
        }
        // Upward shoves launch a mob into a limp arc.
        if (velSim.z > 1.0d && target instanceof class_1308) {
            launch(attacker, target, velSim, 0f, 0.8f);
            return;
        }
        target.method_18799(target.method_18798().method_1019(tallera.Units.velToMcPerTick(velSim, DT)));
        Mc.markVelocityDirty(target);
    }

    /** Launches the target, then kills it; its body keeps flying as a ragdoll. */
    public static void killAndLaunch(class_1297 attacker, class_1297 target, Vec3 velSim) {
        // The launch must come before the kill, because a dead mob with health above zero would be
        // refused; the 30 s limp keeps the corpse limp until it is removed after its 3 s of dead
        // time.
        launch(attacker, target, velSim, 0f, 30f);
        kill(attacker, target);
        Victim v = VICTIMS.get(target);
        if (v != null) {
            v.dead = true;
        }
    }

    /** A grabbed victim takes no gravity, impact damage or bowling; {@link #hold} steers it. */
    public static void setGrabbed(class_1297 target, boolean grabbed) {
        Victim v = VICTIMS.get(target);
        if (v != null) {
            v.grabbed = grabbed;
        }
    }

    /**
     * Holds a grabbed target at {@code goalSim}: proportional chase plus the
     * carrier's velocity, capped.
     */
    public static void hold(class_1297 target, Vec3 goalSim, Vec3 carrierVel) {
        Victim v = VICTIMS.get(target);
        // A gain of 12 closes a gap of 1 unit at 12 units/s; the total speed is capped at 80
        // units/s so a sudden jump of the goal cannot fling the target.
        Vec3 p = goalSim.sub(bodyCentre(target)).mul(12.0f).add(carrierVel);
        float speed = p.length();
        if (speed > 80f) {
            p = p.mul(80f / speed);
        }
        if (v != null) {
            v.vel = p;
            v.limp = Math.max(v.limp, 0.5f);
        } else if (target instanceof FisterTarget t) {
            t.fisterSim().setVelocity(p);
        } else if (target instanceof class_3222 sp && !FisterServer.isFister(sp)) {
            sp.method_18799(tallera.Units.velToMcPerTick(p, DT));
            Mc.markVelocityDirty(sp);
        }
    }

    private static void announce(Victim v, boolean limp) {
        // Only state changes are sent, so repeated launches do not spam tracking clients.
        if (v.announcedLimp == limp) {
            return;
        }
        v.announcedLimp = limp;
        Net.Victim msg = new Net.Victim(v.entity.method_5628(), limp, v.hardKnockdown > 0f);
        for (class_3222 p : PlayerLookup.tracking(v.entity)) {
            ServerPlayNetworking.send(p, msg);
        }
    }

    // --- per-tick integrator --------------------------------------------------

    public static void tick(class_3218 level) {
        // Snapshot: ticking can remove or release victims mid-iteration.
        List<Victim> list = new ArrayList<>();
        // Only victims in this level are collected; victims in other levels are ticked by that
        // level's own call.
        for (Victim v : VICTIMS.values()) {
            if (v.entity.method_37908() == level) {
                list.add(v);
            }
        }
        for (Victim v : list) {
            try {
                tickVictim(level, v);
            } catch (RuntimeException e) {
                FisterMod.LOG.error("victim tick failed for {}", v.entity, e);
                // A victim whose tick failed is released so that one broken entity cannot throw on
                // every tick or keep its AI switched off for good.
                release(v);
            }
        }
    }

    private static void tickVictim(class_3218 level, Victim v) {
        class_1309 e = v.entity;
        if (e.method_31481()) {
            VICTIMS.remove(e);
            return;
        }
        if (e.method_6032() <= 0f) {
            v.dead = true;
        }
        v.damageCooldown = Math.max(0f, v.damageCooldown - DT);
        v.bowlCooldown = Math.max(0f, v.bowlCooldown - DT);
        v.hardKnockdown = Math.max(0f, v.hardKnockdown - DT);
        v.limp = Math.max(0f, v.limp - DT);
        // Called every tick, including ticks where the victim is grabbed, before the move is made.
        e.method_38785();

        // The upward-velocity check keeps a victim that was just launched off the floor from
        // having its lift-off cancelled by the ground probe on its first tick.
        boolean grounded = e.method_24828() && v.vel.z <= 0.01f && !v.grabbed;
        // Grounded victims get a small downward probe so they keep floor contact.
        class_243 deltaVel = tallera.Units.velToMcPerTick(v.vel, DT);
        // The probe only ever moves the body further down; a faster fall is kept as it is.
        class_243 want = grounded
            ? new class_243(deltaVel.field_1352, Math.min(deltaVel.field_1351, -GROUND_PROBE), deltaVel.field_1350)
            : deltaVel;
        class_243 before = e.method_19538();
        e.method_5784(class_1313.field_6308, want);
        class_243 moved = e.method_19538().method_1020(before);

        // Velocity on an axis the move could not complete is lost to the
        // collision: it counts toward the slam and bounces back weakly; a
        // blocked fall simply stops.
        Vec3 lost = new Vec3();
        // Sim space is z-up while the block world is y-up, so the checks below pair sim x/y/z with
        // the sim-converted want and moved vectors, never with raw block axes.
        Vec3 wantSim = tallera.Units.dirToSim(want);
        Vec3 movedSim = tallera.Units.dirToSim(moved);
        float eps = 1.0e-4f;
        var vel = v.vel;
        if (Math.abs(movedSim.x) < Math.abs(wantSim.x) - eps) {
            lost.x = vel.x;
            vel.x *= -0.1f;
        }
        if (Math.abs(movedSim.y) < Math.abs(wantSim.y) - eps) {
            lost.y = vel.y;
            vel.y *= -0.1f;
        }
        if (Math.abs(movedSim.z) < Math.abs(wantSim.z) - eps) {
            lost.z = vel.z;
            // A blocked downward fall stops dead instead of bouncing, so landings do not jitter;
            // an upward bump into a ceiling rebounds at a tenth of its speed like the other axes.
            vel.z = vel.z < 0 ? 0f : vel.z * -0.1f;
        }
        float impact = lost.length();
        // Impacts at or below 3 units/s never hurt, and the 0.15 s cooldown keeps one collision
        // from being counted on several consecutive ticks.
        if (impact > K.COLLISION_DAMAGE_MIN_SPEED && v.damageCooldown <= 0f && !v.dead && !v.grabbed) {
            v.damageCooldown = K.COLLISION_DAMAGE_COOLDOWN;
            // Damage grows faster than linearly past the impact threshold.
            float fisterHp = K.COLLISION_DAMAGE_SCALE * (float) Math.pow(impact - K.COLLISION_DAMAGE_MIN_SPEED, 1.5d);
            damage(v.attacker, e, fisterHp);
            if (impact > 20f) {
                // Hard slams break blocks on the blocked side.
                class_243 push = new class_243(
                    Math.signum(want.field_1352) * (lost.x != 0 ? 0.3 : 0),
                    Math.signum(want.field_1351) * (lost.z != 0 ? 0.3 : 0),
                    Math.signum(want.field_1350) * (lost.y != 0 ? 0.3 : 0));
                // The box grows with the slam, from 0 just past 20 units/s to a cap of 1.5 at 42.5
                // units/s or more; for example an impact of 35 gives (35-20)/15 = 1.0.
                for (class_2338 bp : FisterBlocks.box(level, e.method_5829().method_997(push), Math.min(1.5f, (impact - 20f) / 15f))) {
                    FisterBlocks.breakBlock(level, v.attacker, bp, 1.5f, null);
                }
            }
            FisterServer.broadcastFx(level, Fx.IMPACT, e.method_19538().method_1031(0, e.method_17682() * 0.5d, 0),
                Math.min(1f, fisterHp / 15f), Math.min(1f, 0.3f + fisterHp / 20f), e.method_5628());
        }

        // Ground friction while standing, gravity while airborne and not held,
        // light horizontal drag always.
        if (e.method_24828() && vel.z <= 0.01f) {
            float speed = (float) Math.hypot(vel.x, vel.y);
            if (speed > 1e-4f) {
                // Deceleration is 0.3*9.82 plus 0.1 per unit of speed; at a speed of 10 that is
                // about 3.95 units/s², or roughly 0.2 per tick, and the max with zero keeps
                // friction from reversing the direction of motion.
                float friction = 0.3f * Math.abs(K.DEFAULT_GRAVITY) + 0.1f * speed;
                float scale = Math.max(0f, speed - friction * DT) / speed;
                vel.x *= scale;
                vel.y *= scale;
            }
            // Vertical velocity is zeroed on the ground, so gravity never builds up while the
            // victim stands.
            vel.z = 0f;
        } else if (!v.grabbed) {
            // Gravity of 9.82 units/s² over one tick.
            vel.z += -0.491f;
        }
        float drag = 0.995f;
        vel.x *= drag;
        vel.y *= drag;
        e.method_18799(tallera.Units.velToMcPerTick(vel, DT));
        Mc.markVelocityDirty(e);

        // Bowling: a fast victim bowls over the first standing living entity it hits.
        float speed = vel.length();
        if (speed >= 8f && v.bowlCooldown <= 0f && !v.grabbed) {
            // Each victim bowls at most one entity per 0.5 s, and the break stops after the first
            // match. Other ragdolls, dead entities and the attacker are left out so a chain cannot
            // hit the thrower.
            class_238 box = e.method_5829().method_1014(0.7583417743444443);
            for (class_1297 other : level.method_8333(e, box, candidate -> candidate instanceof class_1309 l
                    && l.method_5805() && candidate != v.attacker && !isRagdolled(candidate))) {
                v.bowlCooldown = 0.5f;
                float push = Math.min(0.8f * speed, 30f);
                Vec3 dir = vel.normalized();
                // At a speed of 8 the bowled entity takes 40 Fister HP, rising by 4 for each extra
                // unit/s; the push is capped at 30 units/s and reaches that cap at a victim speed
                // of 37.5.
                damage(v.attacker, other, 40f + 4f * (speed - 8f));
                launch(v.attacker, other, new Vec3(dir.x * push, dir.y * push, push * 0.3f), 0f, 0f);
                break;
            }
        }

        // Lifecycle: dead bodies are dropped after a while; live ones are
        // released once they have rested, unheld and slow, for a short time.
        if (v.dead) {
            v.deadTime += DT;
            if (v.deadTime > 3f) {
                VICTIMS.remove(e);
            }
            return;
        }
        // Being in water or barely moving counts as resting, so floating or wedged bodies still
        // get released.
        boolean resting = e.method_24828() || e.method_5799() || moved.method_1027() < REST_MOVE_SQR;
        // The victim must stay calm for more than 0.4 s without a break; any disturbance resets
        // the timer, so release happens after about 9 quiet ticks.
        if (v.grabbed || v.limp > 0f || v.hardKnockdown > 0f || speed >= 4f || !resting) {
            v.settle = 0f;
        } else if ((v.settle += DT) > 0.4f) {
            release(v);
        }
    }

    private static void release(Victim v) {
        // The record is removed before the AI flag is restored and the release is announced, so
        // nothing here sees a half-released victim.
        VICTIMS.remove(v.entity);
        if (v.entity instanceof class_1308 mob && !v.dead) {
            mob.method_5977(v.savedNoAi);
        }
        announce(v, false);
    }

    /** Releases every victim. */
    public static void releaseAll() {
        for (Victim v : new ArrayList<>(VICTIMS.values())) {
            release(v);
        }
    }

    public static void releaseEntity(class_1297 e) {
        Victim v = VICTIMS.get(e);
        if (v != null) {
            release(v);
        }
    }

    // --- FX relay kinds ----------------------------------------------------------

    public static final class Fx {
        public static final int IMPACT = 1;
        public static final int PUNCH_HIT = 2;
        public static final int WALL_PUNCH = 3;
        public static final int DIVE_LAND = 4;
        public static final int KILL = 5;
        public static final int EXPLODE = 6;
        public static final int PARRY = 7;
        public static final int AIRKICK_HIT = 8;
        public static final int RAILING_HIT = 9;
        public static final int SHOCKWAVE = 10;
        public static final int GROUND_HOP = 11;
        public static final int AIRKICK_WHIFF = 12;
        public static final int RAILING_BOUNCE = 13;
        public static final int MEGA_BOOST = 14;
        public static final int DEATH = 15;
    }

    /** The NoAI flag saved for a live victim; null for non-victims and dead ones. */
    public static Boolean savedNoAi(class_1297 e) {
        Victim v = VICTIMS.get(e);
        return v != null && !v.dead ? v.savedNoAi : null;
    }

    /** Re-announce active ragdolls to a client that starts tracking the entity. */
    public static void onStartTracking(class_1297 e, class_3222 player) {
        Victim v = VICTIMS.get(e);
        if (v != null && v.announcedLimp) {
            ServerPlayNetworking.send(player, new Net.Victim(e.method_5628(), true, v.hardKnockdown > 0f));
        }
    }

    /** Package access to the current victims. */
    static Iterator<Victim> iterator() {
        return VICTIMS.values().iterator();
    }
}
