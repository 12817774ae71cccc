/*
 * Tracks which players are in fister mode and relays their client-run simulation to the server
 * world. register wires the packet handlers and Fabric events. Mode packets toggle membership
 * through setMode, State packets replace the stored snapshot and go on to trackers, and Actions
 * packets pass one by one through apply, which routes to effects, block breaking, self damage or
 * applyOn. Per-player state lives in PLAYERS and is dropped on disconnect, mode off and server
 * stop. damageFister and allowDamage share APPLYING_OWN so that health changes made here bypass
 * the parry and knockback gate.
 */
package tallera.server;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tallera.FisterMod;
import tallera.Units;
import tallera.compat.Mc;
import tallera.net.Net;
import tallera.sim.FMath;
import tallera.sim.K;
import tallera.sim.SimSnapshot;
import tallera.sim.Vec3;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8103;

/**
 * Server registry: which players are fisters, their simulation state, and
 * the dispatcher that routes client actions to the right object.
 */
public final class FisterServer {

    /**
     * Targets farther than this from the acting player make apply ignore the action.
     */
    private static final double ACTION_RANGE = 64.0;
    /**
     * Mc.fisterStep gets the same identifier for adding and removing the modifier.
     */
    private static final class_2960 STEP_MODIFIER = Mc.id("tallera", "step_height");

    /** Server-side state of one fister, holding the last snapshot its client sent. */
    static final class PlayerState {
        /**
         * onState replaces this wholesale. Until the first State packet it holds a default
         * snapshot.
         */
        SimSnapshot snapshot = new SimSnapshot();
        /** Jobs run at the end of the server tick. */
        final List<Runnable> nextTick = new ArrayList<>();
        /** -1 unknown, 0 refused, 1 allowed: the last breaking state sent to
         * this player. */
        int breakingSent = -1;
    }

    /**
     * Presence here is exactly what isFister tests. setMode adds entries, and setMode, disconnect,
     * respawn and server stop remove them.
     */
    private static final Map<UUID, PlayerState> PLAYERS = new HashMap<>();

    /** Health adjustments that must not count as incoming damage. */
    private static final ThreadLocal<Boolean> APPLYING_OWN = ThreadLocal.withInitial(() -> false);

    private FisterServer() {}

    public static boolean isFister(class_3222 p) {
        return PLAYERS.containsKey(p.method_5667());
    }

    public static SimSnapshot snapshot(class_3222 p) {
        PlayerState s = PLAYERS.get(p.method_5667());
        // A player without an entry gets a new default snapshot on each call, so writes to it are
        // lost.
        return s != null ? s.snapshot : new SimSnapshot();
    }

    /**
     * Each call adds another set of listeners, so it belongs in one-time setup.
     */
    public static void register() {
        Net.onServer(Net.Mode.TYPE, (payload, player) -> setMode(player, payload.on()));
        Net.onServer(Net.State.TYPE, (payload, player) -> onState(player, payload.snapshot()));
        Net.onServer(Net.Actions.TYPE, (payload, player) -> {
            for (Net.Action a : payload.actions()) {
                // Each action is isolated: a RuntimeException is logged and the rest of the batch
                // still runs.
                try { apply(player, a); } catch (RuntimeException e) {
                    FisterMod.LOG.error("action {} failed", a, e);
                }
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Removing the entry ends fister mode for that UUID, so a reconnecting player starts
            // out of it.
            PLAYERS.remove(handler.method_32311().method_5667());
        });
        ServerTickEvents.END_WORLD_TICK.register(FisterWorld::tick);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (var entry : PLAYERS.entrySet()) {
                PlayerState s = entry.getValue();
                // The jobs are copied and the list cleared before any runs, so a job that queues
                // another pushes it to the next server tick.
                List<Runnable> jobs = new ArrayList<>(s.nextTick);
                s.nextTick.clear();
                jobs.forEach(Runnable::run);
                // Tell the client when its block-breaking permission changes.
                class_3222 sp = server.method_3760().method_14602(entry.getKey());
                // A player who cannot be found keeps its entry but is sent nothing.
                if (sp != null) {
                    int breaking = FisterBlocks.allowedHere(sp) ? 1 : 0;
                    // breakingSent starts at -1, so the first tick always sends the current value.
                    // After that only changes are sent: turning the rule off sends 0 once.
                    if (breaking != s.breakingSent) {
                        s.breakingSent = breaking;
                        ServerPlayNetworking.send(sp, new Net.SelfEvent(Net.SelfEvent.BREAKING, breaking, 0, 0, 0, 0));
                    }
                }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            FisterWorld.releaseAll();
            PLAYERS.clear();
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                FisterWorld.releaseEntity(entity));
        // New trackers need the current pose.
        EntityTrackingEvents.START_TRACKING.register((tracked, player) -> {
            // State packets are otherwise forwarded only when the client sends one, so a new
            // tracker gets the stored snapshot, serialized again through bytes.
            if (tracked instanceof class_3222 p && isFister(p))
                ServerPlayNetworking.send(player, new Net.State(p.method_5628(), bytes(snapshot(p))));
            FisterWorld.onStartTracking(tracked, player);
        });

        // Parry, invulnerability and knockback for damage taken by fisters.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(FisterServer::allowDamage);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // isFister is still true after respawn, so setMode alone would do nothing. Removing
            // first gives a fresh PlayerState and applies the step modifier to the new player
            // object.
            if (isFister(newPlayer)) {
                PLAYERS.remove(newPlayer.method_5667());
                setMode(newPlayer, true);
            }
        });
    }

    // -------------------------------------------------------------------

    public static void setMode(class_3222 p, boolean on) {
        // Only changes act: turning on an existing fister or off a non-fister does nothing.
        if (on && !isFister(p)) {
            PLAYERS.put(p.method_5667(), new PlayerState());
            Mc.fisterStep(p, STEP_MODIFIER, 0.667340761423111, true);
            FisterMod.LOG.info("Fister mode ON for {}", Mc.name(p));
        } else if (!on && isFister(p)) {
            PLAYERS.remove(p.method_5667());
            Mc.fisterStep(p, STEP_MODIFIER, 0.667340761423111, false);
            // An empty payload marks the exit from fister mode. onState never forwards one because
            // it needs at least SimSnapshot.BYTES.
            Net.State off = new Net.State(p.method_5628(), new byte[0]);
            for (class_3222 other : PlayerLookup.tracking(p)) ServerPlayNetworking.send(other, off);
            FisterMod.LOG.info("Fister mode OFF for {}", Mc.name(p));
        }
    }

    /**
     * The buffer holds exactly SimSnapshot.BYTES, so a write longer than that throws.
     */
    static byte[] bytes(SimSnapshot s) {
        ByteBuffer b = ByteBuffer.allocate(SimSnapshot.BYTES);
        s.write(b);
        return b.array();
    }

    private static void onState(class_3222 p, byte[] data) {
        PlayerState s = PLAYERS.get(p.method_5667());
        // Non-fisters and payloads shorter than SimSnapshot.BYTES are ignored. A longer payload is
        // read from its start and forwarded with its extra bytes.
        if (s == null || data.length < SimSnapshot.BYTES) return;
        s.snapshot = SimSnapshot.read(ByteBuffer.wrap(data));
        p.method_38785();
        // Trackers get the bytes as they arrived, not the parsed snapshot written out again.
        Net.State msg = new Net.State(p.method_5628(), data);
        for (class_3222 other : PlayerLookup.tracking(p)) ServerPlayNetworking.send(other, msg);
    }

    /* ==================================================================
       Action dispatch
       ================================================================== */

    private static void apply(class_3222 p, Net.Action a) {
        if (!isFister(p)) return;
        // While method_5805 is false, only SELF_DAMAGE gets through.
        if (!p.method_5805() && a.type() != Net.Action.SELF_DAMAGE) return;
        var level = Mc.level(p);
        Vec3 v = new Vec3(a.a(), a.b(), a.c());
        switch (a.type()) {
            // The five floats change meaning with the type: a, b and c are a position for FX and
            // SOUND, two animation values for ANIM, block coordinates for BREAK and an amount for
            // SELF_DAMAGE.
            case Net.Action.FX -> broadcastFx(level, a.entity(), Units.posToMc(v), a.d(), a.e(), p.method_5628(), p);
            case Net.Action.SOUND -> broadcastSound(level, a.entity(), Units.posToMc(v), a.d(), a.e(), p);
            case Net.Action.ANIM -> broadcastAnim(p, a.entity(), a.a(), a.b(), p);
            case Net.Action.BREAK -> FisterBlocks.breakBlock(level, p, class_2338.method_49637(a.a(), a.b(), a.c()), a.d(), p);
            case Net.Action.SELF_DAMAGE -> damageFister(p, a.a(), null);
            case Net.Action.SELF_KILL -> {
                // The flag keeps allowDamage from turning this Float.MAX_VALUE hit into a parry or
                // blocking it as invulnerable.
                APPLYING_OWN.set(true);
                try {
                    Mc.clearInvulnerableTime(p);
                    Mc.hurt(p, level, level.method_48963().method_48819(p, p), Float.MAX_VALUE);
                } finally {
                    APPLYING_OWN.set(false);
                }
            }
            default -> {
                class_1297 e = level.method_8469(a.entity());
                // Actions whose entity id is missing, is the sender itself or lies beyond
                // ACTION_RANGE are dropped. Players are hit only when config.hitPlayers is set.
                if (e == null || e == p || e.method_5739(p) > ACTION_RANGE) return;
                if (e instanceof class_3222 && !FisterMod.config.hitPlayers) return;
                // Only HOLD uses the sender's stored velocity.
                applyOn(p, a.type(), e, a.a(), a.b(), a.c(), a.d(), a.e(), snapshot(p).velocity());
            }
        }
    }

    /** Applies one attack verb from {@code attacker} to {@code target};
     * {@code attackerVelocity} is handed to grab holds. */
    public static void applyOn(class_1297 attacker, int type, class_1297 target, float a, float b, float c, float d, float e,
                               Vec3 attackerVelocity) {
        // v is built for every type, but DAMAGE reads a as an amount and STAGGER reads a as
        // strength.
        Vec3 v = new Vec3(a, b, c);
        switch (type) {
            case Net.Action.LAUNCH -> FisterWorld.launch(attacker, target, v, d, e);
            case Net.Action.PUSH -> FisterWorld.push(attacker, target, v);
            case Net.Action.KILL_LAUNCH -> FisterWorld.killAndLaunch(attacker, target, v);
            case Net.Action.DAMAGE -> FisterWorld.damage(attacker, target, a);
            // STAGGER carries its impulse in b, c and d.
            case Net.Action.STAGGER -> stagger(attacker, target, a, new Vec3(b, c, d));
            case Net.Action.GRAB -> {
                // The grab launches with zero velocity before marking the target as grabbed.
                FisterWorld.launch(attacker, target, new Vec3(), 0, 3.0f);
                FisterWorld.setGrabbed(target, true);
            }
            case Net.Action.HOLD -> FisterWorld.hold(target, v, attackerVelocity);
            case Net.Action.RELEASE -> FisterWorld.setGrabbed(target, false);
            case Net.Action.PARRIED -> {
                // A simulated target records the parry itself, a fister player is healed and told,
                // and any other entity is left alone.
                if (target instanceof tallera.server.FisterTarget ft) {
                    ft.fisterSim().markParrySuccessful(0);
                    ft.onParrySuccess();
                } else if (target instanceof class_3222 sp && isFister(sp)) {
                    // A fister's parry runs on its client: restore its health and tell it.
                    sp.method_6033(sp.method_6063());
                    ServerPlayNetworking.send(sp, new Net.SelfEvent(Net.SelfEvent.PARRY_SUCCESS, 0, 0, 0, 0, 0));
                }
            }
            default -> { }
        }
    }

    /** Sends a one-shot animation of {@code source} to everyone tracking it
     * except {@code except}. */
    public static void broadcastAnim(class_1297 source, int kind, float target, float variant, class_3222 except) {
        // Within this class, Net.Fx kind 0 is an effect, 1 a sound and 2 an animation. Animations
        // carry no position.
        var msg = new Net.Fx(2, kind, 0, 0, 0, target, variant, source.method_5628());
        // Recipients are the players tracking source. except is compared by reference, so null
        // excludes nobody.
        for (class_3222 other : PlayerLookup.tracking(source)) {
            if (other != except) ServerPlayNetworking.send(other, msg);
        }
    }

    /** A staggering hit: simulated targets and fister players handle it
     * themselves, other entities are pushed. */
    public static void stagger(class_1297 attacker, class_1297 e, float strength, Vec3 impulse) {
        if (e instanceof FisterTarget ft) {
            ft.fisterSim().onHitByAttack(strength, impulse);
        } else if (e instanceof class_3222 sp && isFister(sp)) {
            ServerPlayNetworking.send(sp, new Net.SelfEvent(Net.SelfEvent.HIT, strength,
                    impulse.x, impulse.y, impulse.z, 0));
        } else {
            // The fallback push keeps only x and y, dropping the upward z part of the impulse.
            FisterWorld.push(attacker, e, new Vec3(impulse.x, impulse.y, 0));
        }
    }

    /**
     * Deals {@code fisterHp} of fist damage to a fister, scaled to its maximum
     * health. {@code attacker} null uses a generic damage source.
     */
    public static void damageFister(class_3222 p, float fisterHp, class_1297 attacker) {
        // Zero or negative amounts, and a stored snapshot marked invulnerable, skip the hit
        // entirely.
        if (fisterHp <= 0 || snapshot(p).isInvulnerable()) return;
        var level = Mc.level(p);
        APPLYING_OWN.set(true);
        try {
            Mc.clearInvulnerableTime(p);
            Mc.hurt(p, level, attacker != null ? FisterWorld.source(level, attacker) : level.method_48963().method_48828(),
                    Units.scaleHealth(fisterHp, p.method_6063()));
        } finally {
            APPLYING_OWN.set(false);
        }
    }

    /** Damage gate for fisters. Returns false to block the damage. */
    private static boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
        // Non-fisters, and damage applied by this class while APPLYING_OWN is set, pass through
        // unchanged.
        if (!(entity instanceof class_3222 p) || !isFister(p) || APPLYING_OWN.get()) return true;
        // Damage carrying this tag is always refused for fisters.
        if (source.method_48789(class_8103.field_42250)) return false;
        SimSnapshot s = snapshot(p);
        if (s.isInvulnerable()) return false;
        class_1297 attacker = source.method_5529();
        // Self-inflicted and sourceless damage skip both the parry and the knockback.
        boolean fromOther = attacker != null && attacker != p;
        if (fromOther && s.isParrying()) {
            // Parry: eat nothing; the attacker catches the launch.
            p.method_6033(p.method_6063());
            ServerPlayNetworking.send(p, new Net.SelfEvent(Net.SelfEvent.PARRY_SUCCESS, 0, 0, 0, 0, 0));
            // amount is scaled by K.BASE_HEALTH over this player's maximum health and then divided
            // by 50, clamped to [0.18, 1]. A ratio of 0.2 gives a velocity of (15+5)*2.5 = 50; the
            // floor gives 48.75 and the cap 100.
            float ratio = FMath.clamp(amount * K.BASE_HEALTH / p.method_6063() / 50.0f, 0.18f, 1.0f);
            float velocity = (15 + ratio * 25) * 2.5f;
            Vec3 away = FisterWorld.bodyCentre(attacker).sub(FisterWorld.bodyCentre(p));
            // Past this distance between body centres the parry still succeeds, but nobody is
            // launched.
            if (away.length() <= 13.1866665f) {
                // Horizontal direction away from the fister, with a slight upward part.
                Vec3 dir = new Vec3(away.x, away.y, 0).normalized();
                // Fixing z after the horizontal normalize, then normalizing again, gives a set
                // tilt. For away (3,4) the vector is (0.6, 0.8, 0.3), which becomes about 0.958
                // horizontal and 0.287 up.
                dir.z = 0.3f;
                Vec3 vel = dir.normalized().mul(velocity);
                // isFister passed at the top of this method, so ps is never null here.
                PlayerState ps = PLAYERS.get(p.method_5667());
                // Launched at the end of the tick.
                ps.nextTick.add(() -> FisterWorld.launch(p, attacker, vel, 2.0f, 3.0f));
            }
            // except is null, so the parrier also sees the effect.
            broadcastFx(Mc.level(p), FisterWorld.Fx.PARRY, p.method_19538().method_1031(0, 1, 0), 1, 0, p.method_5628(), null);
            return false;
        }
        if (fromOther) {
            // Knock the fister away from the attacker.
            float strength = FMath.clamp(amount * K.BASE_HEALTH / p.method_6063() / 50.0f, 0.0f, 1.0f);
            Vec3 away = FisterWorld.bodyCentre(p).sub(FisterWorld.bodyCentre(attacker));
            // Unlike the parry ratio, strength has no floor. At strength 0.2 the horizontal push
            // is 2 + 0.8 = 2.8, and the event's z is fixed at 1.
            Vec3 dir = new Vec3(away.x, away.y, 0).normalized().mul(2 + 4 * strength);
            // The client applies the knockback, and returning true still lets the damage land.
            ServerPlayNetworking.send(p, new Net.SelfEvent(Net.SelfEvent.HIT, strength, dir.x, dir.y, 1.0f, 0));
        }
        return true;
    }

    /**
     * Overload that excludes no player.
     */
    public static void broadcastFx(class_3218 level, int id, class_243 pos, float data1, float data2, int sourceEntity) {
        broadcastFx(level, id, pos, data1, data2, sourceEntity, null);
    }

    public static void broadcastFx(class_3218 level, int id, class_243 pos, float data1, float data2, int sourceEntity, class_3222 except) {
        var msg = new Net.Fx(0, id, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350, data1, data2, sourceEntity);
        // Effects reach players within 96 of pos, while sounds reach players within 64. The
        // coordinates are narrowed to float for the packet.
        for (class_3222 p : PlayerLookup.around(level, pos, 96)) {
            if (p != except) ServerPlayNetworking.send(p, msg);
        }
    }

    public static void broadcastSound(class_3218 level, int id, class_243 pos, float volume, float pitch, class_3222 except) {
        // A sound's entity field carries the excluded player's id, or -1 when there is none.
        var msg = new Net.Fx(1, id, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350, volume, pitch,
                except != null ? except.method_5628() : -1);
        for (class_3222 p : PlayerLookup.around(level, pos, 64)) {
            if (p != except) ServerPlayNetworking.send(p, msg);
        }
    }
}
