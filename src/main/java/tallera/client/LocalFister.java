package tallera.client;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tallera.Units;
import tallera.client.compat.McClient;
import tallera.compat.Mc;
import tallera.control.FisterController;
import tallera.net.Net;
import tallera.server.FisterWorld.Fx;
import tallera.sim.FMath;
import tallera.sim.Sim;
import tallera.sim.SimSnapshot;
import tallera.sim.Vec3;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * The client brain for the local player: samples input, advances the local
 * {@link Sim}, applies server-decided self events ({@link Net.SelfEvent}) and
 * batches outbound action requests to the server.
 */
@Environment(EnvType.CLIENT)
public final class LocalFister extends FisterController {

    public final FisterAnim anim = new FisterAnim();

    /** Counts movement ticks; converts to a simulation-seconds clock. */
    private long ticksProcessed = 0;
    /** Local player entity, set on each tick. */
    private class_746 player;
    /** Local player the audio loops were last started for (a new player
     *  instance forces a rebind). */
    private class_1297 loopPlayer;

    /** Actions queued this client tick, sent to the server in batches by
     *  {@link #flush()}. */
    private final List<Net.Action> outbox = new ArrayList<>();

    // ---- FisterController hooks --------------------------------------

    @Override protected class_1309 body() { return player; }

    /** Sample the local keys using the client's current partial tick. */
    public void pollInput(class_310 mc) {
        pollInput(mc, McClient.partialTick(mc));
    }

    /**
     * Sample the LOCAL keys into {@link #buttons}. Called every frame as well
     * as from the 20 Hz tick, so a quick click between ticks is not lost.
     */
    private void pollInput(class_310 mc, float partialTick) {
        // partial frames between ticks must not pull the simulation clock
        // backwards
        double now = (ticksProcessed + FMath.clamp(partialTick, 0f, 1f)) * 0.05;
        // A partial frame whose time lies before the last sample would rewind the clock and
        // re-feed old key states, so such samples are dropped.
        if (now < clock) return;

        // no input while a screen (chat, inventory, ...) is open
        allowInput = !McClient.screenOpen(mc);
        final boolean keyFist = allowInput
                && (FisterClient.fistKey.method_1434() || FisterClient.fistAltKey.method_1434());
        final boolean keyParry = allowInput
                && (FisterClient.parryKey.method_1434() || FisterClient.parryAltKey.method_1434());
        final boolean keyGrab = allowInput && FisterClient.grabKey.method_1434();

        // TAP GUARD: a click can begin and end between two samples, so the key
        // reads as up on both. The click queue is drained every sample; if a
        // click came in while the key isn't held and wasn't down before, it
        // registers as one press first.
        boolean tap = false;
        // Both fist bindings are drained fully every sample so stale clicks can't surface later; a
        // queued click only counts as a tap when neither key is held now nor was down at the last
        // sample.
        while (FisterClient.fistKey.method_1436()) { if (!keyFist && !buttons.fistDown) tap = true; }
        while (FisterClient.fistAltKey.method_1436()) { if (!keyFist && !buttons.fistDown) tap = true; }
        // The synthetic press goes in before the real sample at the same time, so the buttons see
        // a down followed by the current up, one complete click.
        if (tap) buttons.update(true, keyParry, keyGrab, now);
        // This call runs on every sample, so held keys keep their state even when a tap was also
        // injected.
        buttons.update(keyFist, keyParry, keyGrab, now);
        clock = now;
    }

    /** Read aim from the camera and the vanilla movement input. */
    private void readAim(class_746 p) {
        yaw = Units.simYaw(p.method_36454());
        pitch = FMath.clamp(Units.simPitch(p.method_36455()), -1.5707964F, 1.5707964F);
        final class_241 mv = p.field_3913.method_3128();
        moveX = -mv.field_1343;
        moveY = mv.field_1342;
    }

    /**
     * True when the chunk at the player's position is loaded and the block
     * just below the player is either under the world's floor or not
     * {@code field_10243}.
     */
    private static boolean blocksLoadedUnder(class_746 p) {
        if (!p.method_37908().method_22340(p.method_24515())) return false;
        final class_2338 below = class_2338.method_49637(p.method_23317(), p.method_23318() - 0.01, p.method_23321());
        return below.method_10264() < Mc.minY(p.method_37908())
                || !p.method_37908().method_8320(below).method_27852(class_2246.field_10243);
    }

    /** Once per client tick: read input, advance the sim, send our state to
     *  the server, and send any queued action requests. */
    public void tick(class_746 p) {
        player = p;
        ticksProcessed++;
        // The tick samples at partial tick 0 against the freshly incremented counter, so the clock
        // advances by exactly 0.05 s per tick.
        pollInput(class_310.method_1551(), 0f);
        readAim(p);
        // Freeze the sim while the terrain under the player isn't loaded, so
        // the player doesn't fall through it; resumes once it is.
        if (blocksLoadedUnder(p)) {
            // Skipped entirely while terrain isn't ready, so the sim neither integrates nor falls
            // during that time.
            advance(Mc.secondsPerTick(p.method_37908()));
        } else {
            // Both the sim and the entity are zeroed; clearing only one would let the other carry
            // the player into unloaded ground once it resumes.
            sim.setVelocity(new Vec3());
            p.method_18799(class_243.field_1353); // zero the entity's velocity too
        }

        // keep the audio loops bound to the current player instance
        if (loopPlayer != p) {
            // The suppliers read the sim and the local-controller check at call time, so the loops
            // follow later changes without being restarted.
            FisterAudio.startLoops(p, () -> sim, () -> FisterClientState.local == this);
            loopPlayer = p;
        }

        // state broadcast (72-byte wire format)
        final ByteBuffer b = ByteBuffer.allocate(SimSnapshot.BYTES);
        SimSnapshot.of(sim, yaw, pitch).write(b);
        ClientPlayNetworking.send(new Net.State(p.method_5628(), b.array()));

        // Runs after the state packet, so every action queued during this tick's advance leaves in
        // the same tick.
        flush();
    }

    // ---- action request senders (outbound) ----------------------------

    @Override
    protected void act(int type, class_1297 target, float a, float b, float c, float d, float e) {
        // An absent target is sent as entity id 0.
        outbox.add(new Net.Action(type, target != null ? target.method_5628() : 0, a, b, c, d, e));
    }

    /** Queue our own self-damage (the fister's HP) for the server. */
    @Override
    protected void selfDamage(float fisterHp) {
        outbox.add(new Net.Action(Net.Action.SELF_DAMAGE, 0, fisterHp, 0f, 0f, 0f, 0f));
    }

    /** Queue a self-kill request for the server. */
    @Override
    protected void selfKill() {
        outbox.add(new Net.Action(Net.Action.SELF_KILL, 0, 0f, 0f, 0f, 0f, 0f));
    }

    /** Ragdoll/hard-knockdown state of a surrounding entity (remote fister or
     *  tracked victim), for combat gating. false if it isn't one. */
    @Override
    protected boolean isRagdolled(class_1297 e) {
        RemoteFister r = FisterClientState.remote.get(e.method_5628());
        if (r != null) return r.state.isLimp();
        ClientVictims.State v = ClientVictims.get(e.method_5628());
        return v != null && v.limp;
    }

    @Override
    protected boolean isHardKnocked(class_1297 e) {
        RemoteFister r = FisterClientState.remote.get(e.method_5628());
        if (r != null) return r.state.isHardKnockdown();
        ClientVictims.State v = ClientVictims.get(e.method_5628());
        return v != null && v.hardKnockdown;
    }

    /** A parrying remote fister negates the swing: queue the parry action and
     *  report it. Only remote fisters can parry. */
    @Override
    protected boolean defenderParries(class_1297 target) {
        RemoteFister r = FisterClientState.remote.get(target.method_5628());
        if (r == null || !r.state.isParrying()) return false;
        // The parry action is queued while the swing is resolved, so it travels in the same batch
        // as the hit.
        act(Net.Action.PARRIED, target, 0f, 0f, 0f, 0f, 0f);
        return true;
    }

    /** Whether a remote fister is grounded; null when the entity isn't a
     *  remote fister. */
    @Override
    protected Boolean fisterGrounded(class_1297 e) {
        RemoteFister r = FisterClientState.remote.get(e.method_5628());
        // Null means not a remote fister, letting the caller tell that apart from a grounded
        // false.
        return r != null ? (Boolean) r.state.isGrounded() : null;
    }

    /** Lethal self-kill only when the local config enables it. */
    @Override
    protected boolean lethalSelf() {
        return FisterClient.config.lethalSelf;
    }

    /** Block breaking only when the server granted it, the local config
     *  enables it, and the player passes {@code method_7294}. */
    @Override
    protected boolean breaksBlocks() {
        return serverAllowsBreaking && FisterClient.config.blockBreaking && player != null && player.method_7294();
    }

    /** Set by the server through a self event. */
    public boolean serverAllowsBreaking = false;

    /** Remove each block locally at once and queue it for the server. */
    @Override
    protected void breakBlocks(List<class_2338> blocks, float maxHardness) {
        if (!breaksBlocks()) return;
        for (final class_2338 b : blocks) {
            // The block is cleared locally before the server answers, so breaking looks instant;
            // flag 11 is passed through unchanged.
            player.method_37908().method_8652(b, class_2246.field_10124.method_9564(), 11);
            // Coordinates are sent as block centres, for example block (3, 64, -2) becomes (3.5,
            // 64.5, -1.5).
            outbox.add(new Net.Action(Net.Action.BREAK, 0,
                    b.method_10263() + 0.5f, b.method_10264() + 0.5f, b.method_10260() + 0.5f, maxHardness, 0f));
        }
    }

    @Override
    protected boolean canTarget(class_1297 e) { // players only when the config allows it
        return !(e instanceof class_1657) || FisterClient.config.hitPlayers;
    }

    @Override
    protected void fx(int id, class_243 pos, float p1, float p2) {
        FisterFx.spawn(id, pos, p1, p2, player); // play locally …
        final Vec3 s = Units.posToSim(pos);
        outbox.add(new Net.Action(Net.Action.FX, id, s.x, s.y, s.z, p1, p2)); // … then fan out
    }

    @Override
    protected void punchFx(class_243 point, class_243 dir, float s) {
        FisterFx.punchHit(point, dir, s);
        final Vec3 p = Units.posToSim(point);
        outbox.add(new Net.Action(Net.Action.FX, Fx.PUNCH_HIT, p.x, p.y, p.z, s, 0f)); // relayed as punch-hit
    }

    @Override
    protected void sound(String name, class_243 pos, float vol, float pitch) {
        FisterAudio.play(name, pos, vol, pitch);
        final Vec3 s = Units.posToSim(pos);
        outbox.add(new Net.Action(Net.Action.SOUND, FisterAudio.id(name), s.x, s.y, s.z, vol, pitch));
    }

    /** Drive the LOCAL animator AND queue a broadcast so remote players see the
     *  same animator cue. */
    @Override
    protected void anim(int kind, float a, float b) {
        applyAnim(anim, kind, a, b);
        outbox.add(new Net.Action(Net.Action.ANIM, kind, a, b, 0f, 0f, 0f));
    }

    /** Apply one animator cue to a {@link FisterAnim} — the single dispatch used
     *  for the local animator (via {@link #anim}) and for re-firing remote cues. */
    static void applyAnim(FisterAnim anim, int kind, float a, float b) {
        switch (kind) {
            case 1 -> anim.animator.triggerPunch(a, b);
            case 2 -> anim.animator.triggerChargeReady();
            case 3 -> anim.animator.triggerImpactFrame(a);
            case 4 -> anim.animator.triggerDamageFlash();
            default -> { }
        }
    }

    @Override protected void shake(float intensity) { FisterFx.shake(intensity); }
    @Override protected void flash(int colour, float intensity) { FisterFx.flash(colour, intensity); }
    @Override protected void criticalIcon() { FisterFx.criticalIcon(); }

    // ---- events from the server ---------------------------------------

    /** Server-decided self effects, applied straight into {@link #sim}. */
    public void onSelfEvent(Net.SelfEvent e) {
        switch (e.kind()) {
            case Net.SelfEvent.LAUNCH -> {
                // velocity, then ragdoll (2.0 where a value isn't given)
                sim.setVelocity(new Vec3(e.a(), e.b(), e.c()));
                // A non-positive e means the default duration of 2.0; d both turns on the hard
                // variant when positive and gives its length, which also defaults to 2.0.
                sim.enterRagdoll(e.e() > 0f ? e.e() : 2.0f, e.d() > 0f, e.d() > 0f ? e.d() : 2.0f);
            }
            case Net.SelfEvent.PARRY_SUCCESS -> sim.markParrySuccessful(0);
            case Net.SelfEvent.HIT -> sim.onHitByAttack(e.a(), new Vec3(e.b(), e.c(), e.d()));
            case Net.SelfEvent.PUSH -> sim.applyImpulseVelocity(new Vec3(e.a(), e.b(), e.c()));
            // Any positive a grants breaking; zero or negative revokes it.
            case Net.SelfEvent.BREAKING -> serverAllowsBreaking = e.a() > 0f;
            default -> { }
        }
    }

    // ---- action batcher ------------------------------------------------

    /** Ship every action queued this tick, keeping only the last type-7 action
     *  per entity and splitting into packets of at most 200 actions. */
    private void flush() {
        if (outbox.isEmpty()) return;
        // preserve relative order of the surviving actions
        final List<Net.Action> out = new ArrayList<>();
        final Set<Integer> held = new HashSet<>();
        // Walking backwards means the first type-7 action seen for an entity is its latest;
        // earlier ones for that entity are dropped, and inserting at index 0 restores the original
        // order.
        for (int i = outbox.size() - 1; i >= 0; i--) {
            final Net.Action a = outbox.get(i);
            // Actions of any other type are always kept, duplicates included.
            if (a.type() != Net.Action.HOLD || held.add(a.entity())) out.add(0, a);
        }
        // Cleared only after the pass, so actions queued by later hooks start a fresh batch next
        // tick.
        outbox.clear();
        final int cap = 200;
        // With 450 surviving actions this sends three packets of 200, 200 and 50; each chunk is
        // copied so clearing or reusing the list can't affect a queued packet.
        for (int i = 0; i < out.size(); i += cap) {
            ClientPlayNetworking.send(new Net.Actions(
                    new ArrayList<>(out.subList(i, Math.min(out.size(), i + cap)))));
        }
    }

    public static float lerpF(float a, float b, float t) { return FMath.lerp(a, b, t); }

    static Sim unused() {
        return null;
    }
}
