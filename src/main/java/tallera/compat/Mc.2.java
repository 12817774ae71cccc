package tallera.compat;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Thin wrappers around version-dependent Minecraft calls.
 */
public final class Mc {
    private Mc() {
    }

    public static class_2960 id(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Run the damage/death pipeline the way Minecraft treats it in general. */
    public static boolean hurt(class_1309 one, class_3218 level, class_1282 source, float damage) {
        return one.method_5643(source, damage);
    }

    /** Zero out the damage-immunity window. */
    public static void clearInvulnerableTime(class_1297 one) {
        one.field_6008 = 0;
    }

    /** Flag this entity's velocity as changed. */
    public static void markVelocityDirty(class_1297 one) {
        one.field_6037 = true;
    }

    public static class_3218 level(class_3222 player) {
        return player.method_51469();
    }

    public static String name(class_1657 player) {
        return player.method_5477().getString();
    }

    public static int minY(class_1937 level) {
        return level.method_31607();
    }

    public static class_243 normal(class_2350 direction) {
        return class_243.method_24954(direction.method_10163());
    }

    /**
     * Step height for the climb while on, back to the default 0.6 otherwise.
     */
    public static void fisterStep(class_1309 one, class_2960 modifier, double height, boolean on) {
        one.method_49477(on ? (float) height : 0.6F);
    }

    public static float secondsPerTick(class_1937 level) {
        return 0.05F;
    }

    public static boolean rule(class_3218 level, class_1928.class_4313<class_1928.class_4310> gamerule) {
        return level.method_8450().method_8355(gamerule);
    }

    public static boolean mobGriefing(class_3218 level) {
        return level.method_8450().method_8355(class_1928.field_19388);
    }
}
