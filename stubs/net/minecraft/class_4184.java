// Stand-in for the host (Minecraft 1.21.1): the camera. Each frame it takes the focused entity's eye
// and view; in third person it backs off as far as the blocks behind allow.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1937 area;
    private class_1297 field_18711;
    private class_243 field_18712 = class_243.field_1353;
    private float field_18717, field_18718;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forward = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    public void method_19321(class_1937 area, class_1297 focused, boolean thirdPerson, boolean inverseView, float partialTicks) {
        this.area = area;
        this.field_18711 = focused;
        method_19325(focused.method_5705(partialTicks), focused.method_5695(partialTicks));
        method_19322(focused.method_30950(partialTicks).method_1031(0, focused.method_5751(), 0));
        if (thirdPerson) method_19324(-method_19318(4.0f), 0, 0);
    }

    protected void method_19325(float yaw, float pitch) {
        field_18718 = yaw;
        field_18717 = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0);
        forward.set(0, 0, -1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    protected void method_19322(class_243 pos) { field_18712 = pos; }

    /** Moves along the view: x forward, y up, z left. */
    protected void method_19324(double x, double y, double z) {
        method_19322(field_18712.method_1031(forward.x * x + up.x * y + left.x * z, forward.y * x + up.y * y + left.y * z,
            forward.z * x + up.z * y + left.z * z));
    }

    /** How far the camera may back off, up to {@code distance}, before a block is in the way. */
    private float method_19318(float distance) {
        class_243 back = field_18712.method_1031(-forward.x * distance, -forward.y * distance, -forward.z * distance);
        class_3965 hit = area.method_17742(new class_3959(field_18712, back, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, field_18711));
        if (hit.method_17783() == class_239.class_240.field_1333) return distance;
        return (float) Math.max(0, hit.method_17784().method_1022(field_18712) - 0.1);
    }

    public class_243 method_19326() { return field_18712; }
    public class_1297 focused() { return field_18711; }
    public Quaternionf method_23767() { return rotation; }
    public Vector3f method_19335() { return forward; }
    public Vector3f method_19336() { return up; }
    public Vector3f method_35689() { return left; }
}
