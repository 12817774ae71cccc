// Stand-in for the host (Minecraft 1.21.1): an entity, holding only what the mod calls, with plain
// block collision, falling and removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1297 {
    private static int nextId = 1;

    private final class_1299<?> type;
    private class_1937 level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    double x, y, z, prevX, prevY, prevZ;
    float yaw, pitch, prevYaw, prevPitch;
    private class_243 velocity = class_243.field_1353;
    boolean onGround;
    public boolean field_5976, field_5992;
    public boolean field_5960;
    public boolean field_6037;
    public int field_6008;
    public int field_6012;
    public float fallDistance;
    private class_5529 removed;
    boolean sprinting;

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
    }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return level; }
    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public class_243 method_19538() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 method_30950(float t) {
        return new class_243(prevX + (x - prevX) * t, prevY + (y - prevY) * t, prevZ + (z - prevZ) * t);
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public float method_5705(float t) { return prevYaw + (yaw - prevYaw) * t; }
    public float method_5695(float t) { return prevPitch + (pitch - prevPitch) * t; }
    public void method_5847(float headYaw) {}

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }

    public float method_17681() { return type.width; }
    public float method_17682() { return type.height; }

    public class_238 method_5829() {
        double w = method_17681() / 2;
        return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
    }

    /** Eye height for a pose; the entity's standing eye height is read through it. */
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return dimensions.height() * 0.85f;
    }

    public float method_5751() {
        return method_18394(class_4050.field_18076, new class_4048(type.width, type.height));
    }

    public class_243 method_5836(float t) { return method_30950(t).method_1031(0, method_5751(), 0); }

    public class_243 method_5828(float t) {
        double p = Math.toRadians(method_5695(t)), yw = Math.toRadians(-method_5705(t));
        return new class_243(Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }

    public class_239 method_5745(double reach, float t, boolean fluids) {
        class_243 from = method_5836(t);
        return level.method_17742(new class_3959(from, from.method_1019(method_5828(t).method_1021(reach)),
            class_3959.class_3960.field_17558, fluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    public double method_5739(class_1297 o) { return method_19538().method_1022(o.method_19538()); }
    public boolean method_24828() { return onGround; }
    public boolean method_5799() { return level.method_8320(method_24515()).method_51176(); }
    /**
     * Always false in this stub; Minecraft answers whether the entity rides a vehicle.
     */
    public boolean method_5765() { return false; }
    public void method_38785() { fallDistance = 0; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    public boolean method_5805() { return removed == null; }
    public boolean method_31481() { return removed != null; }

    public void method_5650(class_5529 reason) {
        if (removed == null) {
            removed = reason;
            level.onRemoved(this);
        }
    }

    public void method_31472() { method_5650(class_5529.field_26999); }

    /**
     * Custom names are not consulted here, while Minecraft returns a set custom name before the
     * type's name.
     */
    public class_2561 method_5477() { return class_2561.method_43471(type.translationKey()); }
    public class_2561 method_5476() { return method_5477(); }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) { return false; }

    /** One game tick. */
    public void method_5773() {
        // Only the previous position and rotation and two counters are updated here; Minecraft's
        // tick also handles fire, fluids and portals.
        prevX = x;
        prevY = y;
        prevZ = z;
        prevYaw = yaw;
        prevPitch = pitch;
        field_6012++;
        if (field_6008 > 0) field_6008--;
    }

    /** Step height in blocks; living entities read it from their attribute. */
    protected float stepHeight() { return 0; }

    /** Moves by {@code mv}, stopped by full blocks and stepping up as high as the step height. */
    public void method_5784(class_1313 type, class_243 mv) {
        // The movement type is ignored in this stub, whereas Minecraft uses it to treat piston
        // pushes apart.
        if (field_5960) {
            method_5814(x + mv.field_1352, y + mv.field_1351, z + mv.field_1350);
            return;
        }
        class_238 box = method_5829();
        class_243 done = collide(box, mv);
        boolean blockedX = Math.abs(done.field_1352 - mv.field_1352) > 1e-7;
        boolean blockedZ = Math.abs(done.field_1350 - mv.field_1350) > 1e-7;
        boolean supported = onGround || mv.field_1351 < 0 && done.field_1351 != mv.field_1351;
        if ((blockedX || blockedZ) && supported && stepHeight() > 0) {
            class_243 up = collide(box, new class_243(mv.field_1352, stepHeight(), mv.field_1350));
            class_243 down = collide(box.method_997(up), new class_243(0, -up.field_1351 + Math.min(0, mv.field_1351), 0));
            class_243 stepped = up.method_1019(down);
            if (stepped.field_1352 * stepped.field_1352 + stepped.field_1350 * stepped.field_1350
                    > done.field_1352 * done.field_1352 + done.field_1350 * done.field_1350 + 1e-7) done = stepped;
        }
        method_5814(x + done.field_1352, y + done.field_1351, z + done.field_1350);
        field_5976 = Math.abs(done.field_1352 - mv.field_1352) > 1e-7 || Math.abs(done.field_1350 - mv.field_1350) > 1e-7;
        field_5992 = Math.abs(done.field_1351 - mv.field_1351) > 1e-7;
        onGround = field_5992 && mv.field_1351 < 0;
        velocity = new class_243(Math.abs(done.field_1352 - mv.field_1352) > 1e-7 ? 0 : velocity.field_1352,
            field_5992 ? 0 : velocity.field_1351, Math.abs(done.field_1350 - mv.field_1350) > 1e-7 ? 0 : velocity.field_1350);
        if (onGround) {
            landed();
        } else if (done.field_1351 < 0) {
            fallDistance -= (float) done.field_1351;
        }
    }

    /** Back on the ground: the fall deals its damage, then its distance starts anew. */
    void landed() {
        // The multiplier is fixed at 1 here; in Minecraft the block landed on supplies it, so some
        // blocks lessen the damage.
        if (fallDistance > 0) method_5747(fallDistance, 1f, level.method_48963().method_48827());
        method_38785();
    }

    private class_243 collide(class_238 box, class_243 mv) {
        double dx = mv.field_1352, dy = mv.field_1351, dz = mv.field_1350;
        List<class_238> blocks = solidBoxes(new class_238(box.field_1323 + Math.min(dx, 0), box.field_1322 + Math.min(dy, 0),
            box.field_1321 + Math.min(dz, 0), box.field_1320 + Math.max(dx, 0), box.field_1325 + Math.max(dy, 0),
            box.field_1324 + Math.max(dz, 0)));
        // Axes are always clipped Y, then X, then Z, whereas Minecraft clips Y first and then the
        // larger horizontal axis first.
        for (class_238 b : blocks) dy = clip(b, box, dy, 1);
        box = box.method_989(0, dy, 0);
        for (class_238 b : blocks) dx = clip(b, box, dx, 0);
        box = box.method_989(dx, 0, 0);
        for (class_238 b : blocks) dz = clip(b, box, dz, 2);
        return new class_243(dx, dy, dz);
    }

    private List<class_238> solidBoxes(class_238 s) {
        List<class_238> out = new ArrayList<>();
        for (int i = (int) Math.floor(s.field_1323); i <= (int) Math.floor(s.field_1320); i++)
            for (int j = (int) Math.floor(s.field_1322); j <= (int) Math.floor(s.field_1325); j++)
                for (int k = (int) Math.floor(s.field_1321); k <= (int) Math.floor(s.field_1324); k++)
                    if (level.method_8320(new class_2338(i, j, k)).solid()) out.add(new class_238(i, j, k, i + 1, j + 1, k + 1));
        return out;
    }

    /** How far {@code box} may move along one axis before it enters {@code b}. */
    private static double clip(class_238 b, class_238 box, double d, int axis) {
        double[] bl = {b.field_1323, b.field_1322, b.field_1321}, bh = {b.field_1320, b.field_1325, b.field_1324};
        double[] xl = {box.field_1323, box.field_1322, box.field_1321}, xh = {box.field_1320, box.field_1325, box.field_1324};
        for (int a = 0; a < 3; a++)
            if (a != axis && (xh[a] <= bl[a] + 1e-7 || xl[a] >= bh[a] - 1e-7)) return d;
        if (d > 0 && xh[axis] <= bl[axis] + 1e-7) return Math.min(d, bl[axis] - xh[axis]);
        if (d < 0 && xl[axis] >= bh[axis] - 1e-7) return Math.max(d, bh[axis] - xl[axis]);
        return d;
    }

    /**
     * Gives the name, or the type's name when the name text still starts with entity., then # and
     * the id, unlike Minecraft's form, which also lists the class, world and position.
     */
    @Override
    public String toString() {
        String name = method_5477().getString();
        return (name.startsWith("entity.") ? type.name : name) + "#" + id;
    }

    public enum class_5529 { field_26998, field_26999 }
}
