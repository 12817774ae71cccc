/*
 * Drives one NPC fighter on the server each game tick. It re-picks a target and a steering goal
 * every half second of accumulated time, and feeds the target's geometry and threat state into a
 * Brain. The Brain's output becomes aim, movement and button presses for the shared fighter
 * simulation that the superclass advances. After each advance, the vanilla body's rotations are
 * copied from the simulated yaw and pitch, and a full state snapshot is sent to every player
 * tracking the NPC. The remaining overrides route the simulation's hits, parries, block breaking,
 * self damage, sounds and effects into the server world, and applyingOwn marks hurts the
 * controller inflicts on itself.
 */
package tallera.npc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.random.RandomGenerator;

import tallera.FisterMod;
import tallera.FisterSounds;
import tallera.Units;
import tallera.compat.Mc;
import tallera.control.FisterController;
import tallera.net.Net;
import tallera.server.FisterBlocks;
import tallera.server.FisterServer;
import tallera.server.FisterTarget;
import tallera.server.FisterWorld;
import tallera.sim.Brain;
import tallera.sim.FMath;
import tallera.sim.K;
import tallera.sim.SimSnapshot;
import tallera.sim.SimView;
import tallera.sim.Vec3;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1408;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

/**
 * Server-side AI driver for one {@link FisterNpc}. Reuses the player's move and attack routines
 * via the {@link FisterController} seam; AI-specific code is only target acquisition,
 * pathing and the target/world/ragdoll queries.
 */
public final class NpcController extends FisterController {
    /**
     * Both intervals are measured against now, the sum of per-tick seconds. Because now and the
     * next-times all start at 0, the first tick both picks a target and plans a path.
     */
    private static final double TARGET_INTERVAL = 0.5;
    private static final double PATH_INTERVAL = 0.5;
    /**
     * Sizes the search box around the NPC and also rejects candidates whose distance exceeds it,
     * since the box corners reach farther than the radius.
     */
    public static final float RANGE_BLOCKS = 48;

    private final FisterNpc npc;
    final Brain brain;

    /**
     * now advances by game-tick seconds in tick, while simClock advances by K.SIMULATION_DT per
     * simulation step in beforeSimTick. The Brain and the buttons run on simClock, while targeting
     * and hurt timing run on now.
     */
    double now;
    private double simClock;
    private double nextTarget, nextPath;

    /**
     * Kept until the next pickTarget. targetVisible comes from that same pick, so it can be up to
     * TARGET_INTERVAL old when the Brain reads it.
     */
    class_1297 target;
    private boolean targetVisible;
    /**
     * Steering point used for Aim.GOAL: the target's position, or a path node when the target is
     * hidden, and null when there is no target.
     */
    private class_243 goal;

    class_1297 lastAttacker;
    /** now-time of the last hurt signal; -10 ⇒ never */
    double hurtTime = -10;

    /**
     * stuck counts seconds spent pushing into a wall; parryJumpTicks counts the simulation steps
     * of forced parry that remain.
     */
    private float stuck;
    private int parryJumpTicks;

    /** Set while we apply self-damage / suicide so the NPC's damage handling doesn't re-enter. */
    boolean applyingOwn;

    NpcController(FisterNpc npc, RandomGenerator random) {
        this.npc = npc;
        // The Brain draws its randomness from the supplied generator, and yaw starts from the
        // body's current rotation.
        this.brain = new Brain(random::nextDouble);
        this.yaw = Units.simYaw(npc.method_36454());
    }

    @Override
    protected class_1309 body() {
        return npc;
    }

    private class_3218 level() {
        return (class_3218) npc.method_37908();
    }

    private boolean hostile() {
        return FisterMod.config.npcHostile && Mc.rule(level(), FisterMod.NPC_HOSTILE);
    }

    // ------------------------------------------------------------------ lifecycle

    void tick() {
        float dt = Mc.secondsPerTick(level());
        now += dt;

        // The target timer is reset even when method_5805 is false, whereas the path timer below
        // is left alone, so path updates resume on the first tick that check passes again.
        if (now >= nextTarget) {
            nextTarget = now + TARGET_INTERVAL;
            if (npc.method_5805())
                pickTarget();
        }
        if (now >= nextPath && npc.method_5805()) {
            nextPath = now + PATH_INTERVAL;
            updateGoal();
        }

        // Re-read every tick so a config change reaches the Brain, and clamped into a probability.
        brain.parryChance = FMath.clamp(FisterMod.config.npcParryChance, 0, 1);

        // A failure inside advance is logged rather than thrown, so the rotation copy, the void
        // check and the snapshot below still run this tick.
        try {
            advance(dt);
        } catch (RuntimeException e) {
            FisterMod.LOG.error("John Fister mob update failed", e);
        }

        // Vanilla body follows the fighter state. Pitch is negated between sim and Minecraft.
        npc.method_36456(Units.mcYaw(yaw));
        npc.method_5847(Units.mcYaw(yaw));
        npc.field_6283 = Units.mcYaw(yaw);
        npc.method_36457(-(float) Math.toDegrees(pitch));

        // Void safety net.
        if (npc.method_23318() < Mc.minY(level()) - 64)
            npc.method_31472();

        sendState();
    }

    private void sendState() {
        // The buffer must hold a full snapshot.
        ByteBuffer bb = ByteBuffer.allocate(SimSnapshot.BYTES);
        SimSnapshot.of(sim, yaw, pitch).write(bb);
        // The snapshot is paired with the entity id so each tracking client can apply it to the
        // matching entity.
        Net.State msg = new Net.State(npc.method_5628(), bb.array());
        for (class_3222 sp : PlayerLookup.tracking(npc))
            ServerPlayNetworking.send(sp, msg);
    }

    /** Snapshot bytes of the current fighter state. */
    byte[] stateBytes() {
        ByteBuffer bb = ByteBuffer.allocate(SimSnapshot.BYTES);
        SimSnapshot.of(sim, yaw, pitch).write(bb);
        return bb.array();
    }

    // ------------------------------------------------------------------ targeting

    private boolean alive(class_1297 e) {
        // Null, removed, non-living and method_5805-false entities are rejected; a player
        // additionally counts only when neither method_7325 nor method_7337 is true.
        if (e == null || e.method_31481() || !(e instanceof class_1309 le) || !le.method_5805())
            return false;
        if (e instanceof class_1657 p)
            return !p.method_7325() && !p.method_7337();
        return true;
    }

    private boolean canSee(class_1297 t) {
        // The ray runs from a fixed height above the NPC's position to half the target's height,
        // and the target counts as seen only when the hit type is field_1333.
        class_243 eye = npc.method_19538().method_1031(0, 1.3953488647937773, 0);
        class_239 hit = level().method_17742(new class_3959(
            eye,
            t.method_19538().method_1031(0, t.method_17682() * 0.5, 0),
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            npc));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    private void pickTarget() {
        // In passive mode only the last attacker is kept, and only while it passes alive, is not
        // the NPC itself and is within 72 blocks; otherwise the target is cleared.
        if (!hostile()) {
            // Retaliate only: defend against whatever last hurt us.
            class_1297 a = lastAttacker;
            if (alive(a) && a != npc && a.method_5739(npc) < 72) {
                target = a;
                targetVisible = canSee(a);
            } else {
                target = null;
                targetVisible = false;
            }
            return;
        }
        class_1297 best = null;
        double bestScore = Double.MAX_VALUE;
        boolean bestVis = false;
        for (class_1297 e : level().method_8333(npc, npc.method_5829().method_1014(RANGE_BLOCKS), x -> x instanceof class_1309)) {
            if (!alive(e))
                continue;
            boolean isPlayer = e instanceof class_1657;
            boolean isMonster = e instanceof class_1569;
            // Accepts players, monsters and the last attacker as long as they are not a FisterNpc;
            // a FisterNpc is accepted only when it is the last attacker.
            if ((isPlayer || isMonster || e == lastAttacker) && !(e instanceof FisterNpc) || e instanceof FisterNpc && e == lastAttacker) {
                double d = e.method_5739(npc);
                if (d > RANGE_BLOCKS)
                    continue;
                boolean vis = canSee(e);
                // Lower scores win. For example, a visible player at 10 blocks scores 10 × 0.7 =
                // 7, while a hidden monster at 5 blocks scores 5 × 2.5 = 12.5, or 7.5 after the
                // last-attacker factor, so the player is still chosen.
                double score = d * (isPlayer ? 0.7 : 1) * (vis ? 1 : 2.5);
                if (e == lastAttacker)
                    score *= 0.6;
                if (score < bestScore) {
                    best = e;
                    bestScore = score;
                    bestVis = vis;
                }
            }
        }
        target = best;
        targetVisible = bestVis;
    }

    private void updateGoal() {
        if (target == null) {
            goal = null;
            return;
        }
        // A visible target is steered at directly. Otherwise the navigator's path is consulted,
        // and when it returns null the target's position remains the goal.
        goal = target.method_19538();
        if (canSee(target))
            return;
        class_1408 nav = npc.method_5942();
        class_11 path = nav.method_6349(target, 1);
        if (path == null)
            return;
        // Steer at the first path node more than 1.6 blocks away.
        for (int i = 0; i < path.method_38(); i++) {
            // If no node is farther than 1.6 blocks, the goal stays the target's position.
            class_243 node = class_243.method_24955(path.method_31031(i));
            if (node.method_1022(npc.method_19538()) > 1.6) {
                goal = node;
                break;
            }
        }
    }

    // ------------------------------------------------------------------ threat (parry window)

    private static SimView fisterState(class_1297 e) {
        // Fighter state comes from a FisterTarget's own simulation or from a fister player's
        // snapshot, and is null for every other entity.
        if (e instanceof FisterTarget ft)
            return ft.fisterSim();
        if (e instanceof class_3222 sp && FisterServer.isFister(sp))
            return FisterServer.snapshot(sp);
        return null;
    }

    /** Is the current target about to deal heavy fist damage (parry-window candidate)? */
    private boolean threat(float dist) {
        // Each move has its own danger radius, e.g. a dive counts under 15 units but an overcharge
        // dash under 35, and a limp fighter is never a threat. Without fighter state the hurt
        // check applies, and with hurtTime still at -10 it would need now below -9.5, which never
        // holds.
        SimView s = fisterState(target);
        if (s != null) {
            if (s.isLimp())
                return false;
            if (s.charge() > .5f && dist < 6)
                return true;
            if (s.isGrabbing() && dist < 6)
                return true;
            if (s.isAirKickDashing() && dist < 25)
                return true;
            if (s.isOverchargeDashing() && dist < 35)
                return true;
            return s.isRocketPunchDiving() && dist < 15;
        }
        // Otherwise: were we hurt just now?
        return now - hurtTime < 0.5;
    }

    // ------------------------------------------------------------------ sim input + execution

    @Override
    protected void beforeSimTick() {
        // The clock advances before the alive check, so button timing stays continuous across
        // death.
        simClock += K.SIMULATION_DT;
        if (!npc.method_5805()) {
            // Dead: release all buttons and stop moving.
            buttons.update(false, false, false, simClock);
            moveY = moveX = 0;
            return;
        }

        Brain.Context ctx = new Brain.Context();
        ctx.grounded = sim.isGrounded();
        ctx.airborneFull = sim.isAirborneForFullChargePunch();
        ctx.limp = sim.isLimp();
        ctx.hardKnockdown = sim.isHardKnockdown();
        ctx.ragdollTime = sim.ragdollTime();
        // Grab is always reported as ready, and passive mirrors the hostile setting.
        ctx.grabReady = true;
        ctx.passive = !hostile();
        ctx.charge = sim.charge();

        Vec3 me = Units.bodyCentre(npc.method_19538());
        Vec3 to = null;
        // The distance fields are filled only for a target that passes alive; otherwise they are
        // left unset and to stays null.
        if (target != null && alive(target)) {
            to = FisterWorld.bodyCentre(target).sub(me);
            ctx.hasTarget = true;
            ctx.dist = to.length();
            // horiz uses x and y while dz uses z, so z is the vertical axis in simulation
            // coordinates; yaw below is atan2 of x over y in the same frame.
            ctx.horiz = FMath.hypot(to.x, to.y);
            ctx.dz = to.z;
            ctx.visible = targetVisible;
            ctx.threat = threat(ctx.dist);
        }
        Brain.Output o = brain.think(simClock, ctx);

        // Aim.
        if (to != null && o.aim == Brain.Aim.TARGET) {
            yaw = FMath.atan2(to.x, to.y);
            // Without a Brain pitch, the elevation angle to the target is used, with horiz floored
            // at .01 so a target straight overhead still gives a finite angle, clamped to ±1.5
            // radians.
            pitch = o.pitch != null ? o.pitch : FMath.clamp(FMath.atan2(to.z, Math.max(.01f, ctx.horiz)), -1.5f, 1.5f);
        } else if (o.aim == Brain.Aim.GOAL && goal != null) {
            Vec3 d = Units.posToSim(goal).sub(Units.posToSim(npc.method_19538()));
            // Turning toward the goal happens only beyond 1 unit horizontally, which keeps the NPC
            // from spinning while standing on the goal point.
            if (d.x * d.x + d.y * d.y > 1)
                yaw = FMath.atan2(d.x, d.y);
            pitch = o.pitch != null ? o.pitch : 0;
        } else if (o.pitch != null) {
            pitch = o.pitch;
        }

        moveX = o.moveX;
        moveY = o.moveY;
        boolean parry = o.parry;

        // Stuck → jump-parry to clear obstacles.
        boolean intoWall = moveY > 0 && sim.isGrounded() && lastEnv.contact
            && Math.abs(lastEnv.contactNormal.z) < .7f;
        // Any step without wall contact resets stuck. After more than .3 s of pushing, and only
        // while not punching and with the parry off cooldown, three steps of parry with an upward
        // pitch are forced.
        stuck = intoWall ? stuck + K.SIMULATION_DT : 0;
        if (stuck > .3f && !o.fist && sim.parryCooldown() <= 0) {
            parryJumpTicks = 3;
            stuck = 0;
        }

        if (parryJumpTicks > 0) {
            parryJumpTicks--;
            parry = true;
            pitch = -1; // look up for the jump
        }

        // Called once per step with the final parry flag, including a forced jump-parry.
        buttons.update(o.fist, parry, o.grab, simClock);
    }

    @Override
    protected boolean defenderParries(class_1297 t) {
        // A parrying FisterTarget must also pass method_5805, and the success is recorded on its
        // own simulation and through its callback.
        if (t instanceof FisterTarget ft && ft.fisterSim().isParrying() && t.method_5805()) {
            ft.fisterSim().markParrySuccessful(0);
            ft.onParrySuccess();
            return true;
        }
        if (t instanceof class_3222 sp && FisterServer.isFister(sp)
            && FisterServer.snapshot(sp).isParrying()) {
            sp.method_6033(sp.method_6063()); // restore health to cancel the hit
            // The player learns of the parry through a PARRY_SUCCESS self event.
            ServerPlayNetworking.send(sp, new Net.SelfEvent(Net.SelfEvent.PARRY_SUCCESS, 0, 0, 0, 0, 0));
            return true;
        }
        return false;
    }

    @Override
    protected Boolean fisterGrounded(class_1297 e) {
        SimView s = fisterState(e);
        // Null tells the caller the entity has no fighter state to ask.
        return s != null ? s.isGrounded() : null;
    }

    @Override
    protected boolean lethalSelf() {
        return FisterMod.config.lethalSelf;
    }

    @Override
    protected boolean keepsSimulatingWhenDead() {
        // Ragdoll/death ticks keep running after death.
        return true;
    }

    @Override
    protected boolean breaksBlocks() {
        // Permission is checked at the NPC's current block position on every call.
        return FisterBlocks.allowed(level(), npc, npc.method_24515());
    }

    @Override
    protected void breakBlocks(List<class_2338> cells, float hardness) {
        for (class_2338 p : cells)
            FisterBlocks.breakBlock(level(), npc, p, hardness, null);
    }

    @Override
    protected void selfDamage(float damage) {
        // Non-positive damage and an invulnerable simulation state are ignored. The finally block
        // clears applyingOwn even if the hurt call throws.
        if (damage <= 0 || sim.isInvulnerable())
            return;
        applyingOwn = true;
        try {
            Mc.clearInvulnerableTime(npc);
            // Simulation damage is converted by Units.scaleHealth against the body's max health.
            Mc.hurt(npc, level(), level().method_48963().method_48828(), Units.scaleHealth(damage, npc.method_6063()));
        } finally {
            applyingOwn = false;
        }
    }

    @Override
    protected void selfKill() {
        applyingOwn = true;
        try {
            // Float.MAX_VALUE damage is dealt from a source built with the NPC on both sides.
            Mc.hurt(npc, level(), level().method_48963().method_48819(npc, npc), Float.MAX_VALUE);
        } finally {
            applyingOwn = false;
        }
    }

    @Override
    protected boolean isRagdolled(class_1297 e) {
        return FisterWorld.isRagdolled(e);
    }

    @Override
    protected boolean isHardKnocked(class_1297 e) {
        return FisterWorld.isHardKnocked(e);
    }

    @Override
    protected boolean canTarget(class_1297 e) {
        // Non-players can always be targeted. Players only when hitting players is enabled and the
        // player is not in creative mode.
        return !(e instanceof class_1657 p) || FisterMod.config.hitPlayers && !p.method_7337();
    }

    @Override
    protected void sound(String friendly, class_243 at, float volume, float pitch) {
        FisterServer.broadcastSound(level(), FisterSounds.id(friendly), at, volume, pitch, null);
    }

    @Override
    protected void punchFx(class_243 at, class_243 dir, float strength) {
        FisterServer.broadcastFx(level(), FisterWorld.Fx.PUNCH_HIT, at, strength, 0, npc.method_5628());
    }

    @Override
    protected void anim(int id, float a, float b) {
        FisterServer.broadcastAnim(npc, id, a, b, null);
    }

    @Override
    protected void fx(int id, class_243 at, float param, float strength) {
        FisterServer.broadcastFx(level(), id, at, param, strength, npc.method_5628());
    }

    @Override
    protected void act(int dispatchId, class_1297 target, float moveValue,
                       float extra0, float extra1, float extra2, float extra3) {
        // Players are skipped whenever hitPlayers is off; otherwise the move is applied together
        // with the NPC's current simulated velocity.
        if (target instanceof class_1657 && !FisterMod.config.hitPlayers)
            return;
        FisterServer.applyOn(npc, dispatchId, target, moveValue, extra0, extra1, extra2, extra3,
            sim.velocity());
    }

    // ------------------------------------------------------------------ death / retaliation

    void onDeath(class_1297 killer) {
        // Any grabbed entity is released before the ragdoll starts, and pending events are handled
        // before the kill sound plays.
        releaseGrabbed(false);
        sim.enterRagdoll(30, true);
        handleEvents(npc);
        sound("kill", npc.method_19538(), .9f, 1);
        FisterMod.LOG.debug("John Fister mob died, killed by {}", killer);
    }

    /**
     * Retaliation: the body absorbs the damage and regens fully, and a nearby attacker is
     * launched away.
     */
    void counter(class_1297 attacker, float mcDamage) {
        // Health is set to max first, so the hit leaves the NPC at full health.
        npc.method_6033(npc.method_6063());
        // Works out to 4 × damage / max health, clamped to [0.18, 1]. For example, 5 damage on a
        // 20-health body gives 1.0. launchSpeed then ranges from (15 + 0.18 × 25) × 2.5 = 48.75 up
        // to 100.
        float ratio = FMath.clamp(mcDamage * K.BASE_HEALTH / npc.method_6063() / 50, .18f, 1);
        float launchSpeed = (15 + ratio * 25) * 2.5f;
        Vec3 d = FisterWorld.bodyCentre(attacker).sub(FisterWorld.bodyCentre(npc));
        // Only attackers within this reach are launched. The direction is the horizontal offset
        // with z set to .3 and then renormalised, so an offset of (3, 4) gives (.6, .8, .3) before
        // normalising. The launch is handed to npc.queue instead of being run here.
        if (d.length() <= 13.1866665F) {
            Vec3 dir = new Vec3(d.x, d.y, 0).normalized();
            dir.z = .3f;
            npc.queue(() -> FisterWorld.launch(npc, attacker, dir.normalized().mul(launchSpeed), 2, 3));
        }
    }
}
