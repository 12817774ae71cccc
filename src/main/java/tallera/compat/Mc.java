/*
 * Gathers small static helpers that wrap single calls or field writes on game types, so other code
 * calls these helpers instead of the members directly. Most of them just forward to one call.
 * fisterStep holds the only real logic: it adds or removes an attribute modifier by id.
 */
package tallera.compat;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public final class Mc {
    private Mc() {}

    public static class_2960 id(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }

    public static boolean hurt(class_1309 entity, class_3218 level, class_1282 source, float amount) {
        // Returns whatever method_5643 reports for the given source and amount.
        return entity.method_5643(source, amount);
    }

    public static void clearInvulnerableTime(class_1297 entity) {
        entity.field_6008 = 0;
    }

    public static void markVelocityDirty(class_1297 entity) {
        entity.field_6037 = true;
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

    public static void fisterStep(class_1309 entity, class_2960 modifierId, double height, boolean on) {
        // A null from method_5996 means the entity lacks the attribute, and the call becomes a
        // no-op.
        class_1324 step = entity.method_5996(class_5134.field_47761);
        if (step == null) return;
        // The amount is height minus the attribute's base value: if that is 0.6 and height is 1.0,
        // the modifier is 0.4.
        if (on && !step.method_6196(modifierId))
            step.method_26835(new class_1322(modifierId, height - step.method_6201(),
                class_1322.class_1323.field_6328));
        else if (!on) step.method_6200(modifierId);
    }

    public static float secondsPerTick(class_1937 level) {
        // The value from method_54749 is divided by 1000: a value of 50 yields 0.05.
        return level.method_54719().method_54749() / 1000f;
    }

    public static boolean rule(class_3218 level, class_1928.class_4313<class_1928.class_4310> rule) {
        return level.method_8450().method_8355(rule);
    }

    public static boolean mobGriefing(class_3218 level) {
        // This is the same lookup as rule, fixed to class_1928.field_19388.
        return level.method_8450().method_8355(class_1928.field_19388);
    }
}
