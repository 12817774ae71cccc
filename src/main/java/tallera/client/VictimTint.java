package tallera.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1309;

/**
 * Orange tint for entities knocked limp by the Fister: overlay texture rows
 * for limp and hard knockdown, plus the matching colour multipliers.
 */
@Environment(EnvType.CLIENT)
public final class VictimTint {
    public static final int ORANGE = 16737792;
    public static final int MODEL_TINT = -19597;
    public static final int V_LIMP = 5;
    public static final int V_HARD = 6;
    public static final float MIX_LIMP = 0.65F;
    public static final float MIX_HARD = 0.8F;
    private static final int V_HURT = 3;

    private VictimTint() {}

    /** Writes the limp and hard-knockdown rows into the overlay texture. */
    public static void paint(class_1011 pixels) {
        for (int x = 0; x < 16; x++) {
            set(pixels, x, V_LIMP, ORANGE, 0.35000002F);
            set(pixels, x, V_HARD, ORANGE, 0.19999999F);
        }
    }

    private static void set(class_1011 pixels, int x, int y, int rgb, float alpha) {
        // Alpha 0.35 becomes round(89.25) = 89.
        final int a = Math.round(alpha * 255f);
        final int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Channels are packed as ABGR here, so red takes the low byte instead of the high one.
        pixels.method_4305(x, y, (a << 24) | (b << 16) | (g << 8) | r); // ABGR
    }

    /** 0 none / 1 limp / 2 hard knockdown. */
    public static int level(class_1309 entity) {
        final ClientVictims.State v = ClientVictims.get(entity.method_5628());
        if (v == null || !v.limp || !entity.method_5805()) return 0;
        return v.hardKnockdown ? 2 : 1;
    }

    /** V half of the overlay coordinate; leaves vanilla's hurt row alone. */
    public static int overlay(int vanilla, int level) {
        if (level <= 0) return vanilla;
        final int v = vanilla >>> 16;
        // Row 3 is vanilla's hurt flash; a hurt entity keeps its red overlay even while limp.
        if (v == V_HURT) return vanilla;
        // Only the V half in the upper 16 bits is replaced; the U half is kept.
        return (vanilla & 0xFFFF) | ((level >= 2 ? V_HARD : V_LIMP) << 16);
    }

    /** Multiplies an ARGB colour by {@link #MODEL_TINT}, keeping alpha. */
    public static int color(int argb, int level) {
        if (level <= 0) return argb;
        final int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // MODEL_TINT is 0xFFFF_B373; its low three bytes keep red, scale green by 179/255 and
        // blue by 115/255, while alpha comes from the input.
        return (argb & 0xFF00_0000) | (mul(r, MODEL_TINT >> 16) << 16)
                | (mul(g, MODEL_TINT >> 8) << 8) | mul(b, MODEL_TINT);
    }

    /** Scales one float colour channel by the matching {@link #MODEL_TINT} byte. */
    public static float channel(float c, int shift, int level) {
        return level <= 0 ? c : c * (((MODEL_TINT >> shift) & 0xFF) / 255f);
    }

    /**
     * Both inputs are masked to one byte, so a full 255 channel times 179 gives 179 and the result
     * never exceeds 255.
     */
    private static int mul(int a, int b) { return ((a & 0xFF) * (b & 0xFF)) / 255; }
}
