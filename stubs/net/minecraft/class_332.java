// Stand-in for the host (Minecraft 1.21.1): the HUD draw context, counting its fills.
package net.minecraft;

public class class_332 {
    private final class_4587 pose = new class_4587();
    private final int width, height;
    /** How many rectangles were filled. */
    public int fills;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public class_4587 method_51448() {
        return pose;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int colour) {
        fills++;
    }
}
