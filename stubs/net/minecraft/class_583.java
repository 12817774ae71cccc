// Stand-in for the host (Minecraft 1.21.1): an entity's model, drawn here as one box of its size.
package net.minecraft;

public class class_583 {
    private final float width, height;

    public class_583(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void method_2828(class_4587 stack, class_4588 out, int light, int overlay, int color) {
        float w = width / 2, a = (color >>> 24) / 255f, r = (color >> 16 & 255) / 255f, g = (color >> 8 & 255) / 255f, b = (color & 255) / 255f;
        class_4587.class_4665 pose = stack.method_23760();
        // Only the box's eight corners, with UV 0 and an upward normal; Minecraft's models write
        // textured quads per face.
        for (float[] c : new float[][]{{-w, 0, -w}, {w, 0, -w}, {w, height, -w}, {-w, height, -w}, {-w, 0, w}, {w, 0, w}, {w, height, w}, {-w, height, w}})
            out.method_22918(pose.method_23761(), c[0], c[1], c[2]).method_22915(r, g, b, a).method_22913(0, 0)
                .method_22922(overlay).method_22916(light).method_23763(pose.method_23762(), 0, 1, 0).method_1344();
    }
}
