package tallera.client;

import tallera.client.compat.McClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * The fister's crosshair: a plus mark in screen pixels, red when a punch would hit.
 */
@Environment(EnvType.CLIENT)
public final class FisterCrosshair {

    public static final int WHITE = 0xFFFFFFFF;
    public static final int RED = 0xFFFF3B30;
    public static final int SHADOW = 0x99000000;

    public static int lastLength;
    public static int lastThickness;
    public static int lastColour;
    public static boolean lastShown;

    private static int redTick = -1;
    private static boolean red;

    private FisterCrosshair() {}

    public static void draw(class_332 g) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        LocalFister local = FisterClientState.local;

        // Cleared first so that every early return leaves lastShown false.
        lastShown = false;
        if (local == null || mc.field_1724 == null || local.sim.isRocketPunchDiving()) return;

        // Re-check whether a punch would hit once per player tick.
        if (mc.field_1724.field_6012 != redTick) {
            redTick = mc.field_1724.field_6012;
            red = local.punchWouldHit(mc.field_1724);
        }

        // Sized in framebuffer pixels, scaled with the window height.
        int screenW = mc.method_22683().method_4489();
        int screenH = mc.method_22683().method_4506();

        // Always even and at least 2: heights of 1080 and 1440 give 2, and 2160 gives 4. Length is
        // five times it.
        int thickness = Math.max(2, 2 * Math.round(screenH / 1080f));
        int length = 5 * thickness;
        int cx = screenW / 2, cy = screenH / 2;
        int colour = red ? RED : WHITE;
        // Half the thickness, at least 1 pixel.
        int shadow = Math.max(1, thickness / 2);

        // A shadow offset below the bars keeps them legible over bright backgrounds.
        McClient.inScreenPixels(g, () -> {
            bar(g, cx, cy + shadow, length, thickness, SHADOW);
            bar(g, cx, cy, length, thickness, colour);
        });

        // Records what was drawn this frame. When nothing is drawn, only lastShown changes.
        lastLength = length;
        lastThickness = thickness;
        lastColour = colour;
        lastShown = true;
    }

    /** A plus: the horizontal bar, then the vertical halves above and below it. */
    private static void bar(class_332 g, int cx, int cy, int length, int t, int colour) {
        // The vertical halves stop at the horizontal bar's edges, so the centre is not filled
        // twice. Filling it twice would darken translucent colours such as SHADOW.
        g.method_25294(cx - length / 2, cy - t / 2, cx + length / 2, cy + t / 2, colour);
        g.method_25294(cx - t / 2, cy - length / 2, cx + t / 2, cy - t / 2, colour);
        g.method_25294(cx - t / 2, cy + t / 2, cx + t / 2, cy + length / 2, colour);
    }
}
