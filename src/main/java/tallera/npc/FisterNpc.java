/*
 * Runs a server-side mob whose combat comes from a Sim held by an NpcController that is built on
 * first use. Each server tick first runs the jobs passed to queue and then ticks the controller.
 * Incoming damage goes through fisterHurt. It records the attacker, turns a hit taken while
 * parrying into a counter, and otherwise applies the normal damage and gives the Sim a push scaled
 * by the hit. The controller's applyingOwn flag lets its own damage skip these rules. Several
 * inherited methods are overridden to do nothing or return false.
 */
package tallera.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

import tallera.compat.Mc;
import tallera.server.FisterTarget;
import tallera.server.FisterWorld;
import tallera.sim.FMath;
import tallera.sim.K;
import tallera.sim.Sim;
import tallera.sim.Vec3;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

/**
 * A mob that fights with the same {@link Sim} as a Fister player, driven by an
 * {@link NpcController}.
 */
public class FisterNpc extends class_1314 implements FisterTarget {
    /**
     * Created by controller() on first call rather than in the constructor, so every access goes
     * through that method.
     */
    private NpcController controller;
    /**
     * Filled by queue at any time and emptied only inside a server-side tick.
     */
    private final List<Runnable> queued = new ArrayList<>();

    public FisterNpc(class_1299<? extends FisterNpc> type, class_1937 level) {
        super(type, level);
        method_5971();
        Mc.fisterStep(this, Mc.id("tallera", "step_height"), 0.66734076F, true);
    }

    /** Fixed eye height in every pose. */
    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return 1.62f;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23719, 0.3);
    }

    NpcController controller() {
        // Building it here also covers calls to fisterSim or stateBytes that come before the first
        // tick.
        if (controller == null) controller = new NpcController(this, RandomGenerator.getDefault());
        return controller;
    }

    @Override
    public Sim fisterSim() {
        return controller().sim;
    }

    @Override
    public void onParrySuccess() {
        method_6033(method_6063());
    }

    public byte[] stateBytes() {
        return controller().stateBytes();
    }

    /** Jobs queued here run on the next server-side tick. */
    void queue(Runnable task) {
        queued.add(task);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908() instanceof class_3218) {
            if (!queued.isEmpty()) {
                // Copying before clearing lets a job queue more jobs. Those land in the emptied
                // list and run on the following tick, not during this loop.
                List<Runnable> jobs = new ArrayList<>(queued);
                queued.clear();
                jobs.forEach(Runnable::run);
            }
            // The controller ticks after the queued jobs, so it sees their effects in the same
            // tick.
            controller().tick();
        }
    }

    @Override
    public void method_6091(class_243 input) {
    }

    @Override
    public boolean method_5747(float fallDistance, float damageModifier, class_1282 source) {
        return false;
    }

    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908() instanceof class_3218 level) return fisterHurt(level, source, amount);
        return super.method_5643(source, amount);
    }

    private boolean superHurt(class_3218 level, class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    private boolean fisterHurt(class_3218 level, class_1282 source, float amount) {
        NpcController ctrl = controller();
        // Damage the controller applies itself skips the tag filter, invulnerability, parry and
        // push handling.
        if (ctrl.applyingOwn) return superHurt(level, source, amount);
        // Sources with this damage-type tag are ignored and deal nothing.
        if (source.method_48789(class_8103.field_42250)) return false;
        Sim sim = ctrl.sim;
        if (sim.isInvulnerable()) return false;

        class_1297 attacker = source.method_5529();
        boolean fromOther = attacker != null && attacker != this;
        // Only a different entity counts as an attacker. Self-inflicted or sourceless damage
        // leaves lastAttacker and hurtTime as they were.
        if (fromOther) {
            ctrl.lastAttacker = attacker;
            ctrl.hurtTime = ctrl.now;
        }

        // A parried hit deals no damage. The controller counters using the incoming amount, and
        // its events are handled at once.
        if (fromOther && sim.isParrying()) {
            sim.markParrySuccessful(0);
            ctrl.counter(attacker, amount);
            ctrl.handleEvents(this);
            return false;
        }

        boolean hurt = superHurt(level, source, amount);
        if (hurt && fromOther && !sim.isLimp()) {
            // The amount is scaled to base health and then divided by 50. If K.BASE_HEALTH equals
            // method_6063(), 5 damage gives a strength of 0.1 and a push of length 2 + 0.4 = 2.4.
            // The strength clamps at 1 once the scaled damage reaches 50.
            float strength = FMath.clamp(amount * K.BASE_HEALTH / method_6063() / 50f, 0f, 1f);
            Vec3 away = FisterWorld.bodyCentre(this).sub(FisterWorld.bodyCentre(attacker));
            // The z part of the centre-to-centre offset is dropped before normalizing, so the push
            // lies only in the x-y plane.
            sim.onHitByAttack(strength, new Vec3(away.x, away.y, 0f).normalized().mul(2f + 4f * strength));
        }
        return hurt;
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);
        // The controller hears of the death only on the server, with the source's entity, which
        // can be null.
        if (method_37908() instanceof class_3218) controller().onDeath(source.method_5529());
    }

    /** Keeps the body around for 160 ticks before removing it. */
    @Override
    protected void method_6108() {
        field_6213++;
        // The counter rises on both sides, but only the server sends status 60 and removes the
        // entity. The method_31481 check keeps that from happening more than once.
        if (field_6213 >= 160 && !method_37908().method_8608() && !method_31481()) {
            method_37908().method_8421(this, (byte) 60);
            method_5650(class_1297.class_5529.field_26998);
        }
    }
}
