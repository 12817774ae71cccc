// Stand-in for the host (Minecraft 1.21.1): a living entity, holding only what the mod calls, with
// plain health, damage, death and walking.
package net.minecraft;

import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes;
    private float health;
    private float lastDamage;
    public int field_6213;
    public float field_6283;
    public int hurtTime;
    /** Movement input: sideways (left positive), forward, and the jump key. */
    public float sideways, forward;
    public boolean jumping;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 level) {
        super(type, level);
        attributes = class_5132.create(type, defaultAttributes());
        health = method_6063();
    }

    /** Attributes for a type that registers none (players); null means the type must register its own. */
    protected class_5132 defaultAttributes() { return null; }

    public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }

    private double attribute(class_1320 a) {
        class_1324 i = attributes.get(a);
        return i != null ? i.method_6194() : a.fallback();
    }

    public float method_6032() { return health; }
    public void method_6033(float h) { health = Math.max(0, Math.min(h, method_6063())); }
    public float method_6063() { return (float) attribute(class_5134.field_23716); }
    public boolean method_29504() { return health <= 0; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; }

    @Override
    protected float stepHeight() { return (float) attribute(class_5134.field_47761); }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().method_8608() || method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        // Within the invulnerability window only damage above the last hit counts, and only its excess.
        if (field_6008 > 10) {
            if (amount <= lastDamage) return false;
            health -= amount - lastDamage;
        } else {
            health -= amount;
            field_6008 = 20;
        }
        lastDamage = amount;
        hurtTime = 10;
        if (health <= 0) {
            health = 0;
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {}

    /** Counts the ticks after death and removes the body after 20. */
    protected void method_6108() {
        field_6213++;
        if (field_6213 >= 20 && !method_31481()) {
            method_37908().method_8421(this, (byte) 60);
            method_5650(class_5529.field_26998);
        }
    }

    @Override
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        int damage = (int) Math.ceil((fallDistance - 3) * multiplier);
        if (damage <= 0) return false;
        method_5643(source, damage);
        return true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (hurtTime > 0) hurtTime--;
        // A dying body still travels, with no input.
        if (method_29504()) {
            method_6108();
            sideways = forward = 0;
            jumping = false;
        }
        if (movesItself()) method_6091(new class_243(sideways, 0, forward));
    }

    /** Whether this side moves the body each tick (a server player is moved by its client). */
    protected boolean movesItself() { return true; }

    /** Walks by the input, jumps, falls and slows by friction. */
    public void method_6091(class_243 input) {
        double speed = method_24828() ? attribute(class_5134.field_23719) * (sprinting ? 1.3 : 1) * 0.21600002 / (0.546 * 0.546 * 0.546) : 0.02;
        double len = input.method_1027();
        class_243 v = method_18798();
        if (len > 1e-7) {
            class_243 in = (len > 1 ? input.method_1029() : input).method_1021(speed);
            double s = Math.sin(Math.toRadians(method_36454())), c = Math.cos(Math.toRadians(method_36454()));
            v = v.method_1031(in.field_1352 * c - in.field_1350 * s, 0, in.field_1350 * c + in.field_1352 * s);
        }
        if (jumping && method_24828()) v = new class_243(v.field_1352, 0.42, v.field_1350);
        method_18799(v);
        method_5784(class_1313.field_6308, v);
        double friction = method_24828() ? 0.546 : 0.91;
        v = method_18798();
        method_18799(new class_243(v.field_1352 * friction, (v.field_1351 - 0.08) * 0.98, v.field_1350 * friction));
    }
}
