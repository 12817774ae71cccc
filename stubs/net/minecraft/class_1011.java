// Stand-in for the host (Minecraft 1.21.1): a native image, pixels held in an array (ABGR).
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int[] pixels;

    public class_1011(int width, int height, boolean calloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** Uploads to the GPU in the host; nothing to do here. */
    public void method_22619(int level, int x, int y, int skipX, int skipY, int w, int h,
            boolean blur, boolean clamp, boolean mipmap, boolean close) {
    }
}
