// Stand-in for the host (Minecraft 1.21.1): draws a frame: picks what the player looks at, places the
// camera, draws the world with its entities, the hand and the HUD. Nothing reaches a screen; it
// counts what it would draw.
package net.minecraft;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    /** The overlay texture that entities' overlay coordinates point into. */
    public final class_4608 overlay = new class_4608();
    public class_239 field_3876;
    public double fov;

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 method_19418() { return camera; }

    public void method_3192(float partialTicks) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;
        method_3190(partialTicks);
        camera.method_19321(client.field_1687, player, client.field_1690.method_31044() != class_5498.field_26664, false, partialTicks);
        fov = method_3196(camera, partialTicks, true);
        class_4587 stack = new class_4587();
        method_3186(stack, partialTicks);
        client.field_1769.method_22710(partialTicks, camera, stack);
        if (client.field_1690.method_31044() == class_5498.field_26664) method_3172(camera, partialTicks);
        client.field_1705.method_1753(new class_332(client.method_22683().method_4486(), client.method_22683().method_4502()), partialTicks);
    }

    /** What the crosshair is on: the first block within 4.5 blocks of the eye. */
    public void method_3190(float partialTicks) {
        class_1297 e = client.field_1724;
        class_243 eye = e.method_5836(partialTicks);
        field_3876 = e.method_5745(4.5, partialTicks, false);
        if (field_3876.method_17783() != class_239.class_240.field_1333 && field_3876.method_17784().method_1022(eye) > 4.5)
            field_3876 = null;
    }

    public double method_3196(class_4184 camera, float partialTicks, boolean changing) { return client.field_1690.fov; }

    private void method_3186(class_4587 stack, float partialTicks) {
        stack.method_46416(0, (float) Math.sin(client.field_1724.field_6012 * 0.6) * 0.02f, 0);
    }

    private void method_3172(class_4184 camera, float partialTicks) {}
}
