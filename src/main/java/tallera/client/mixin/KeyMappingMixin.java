/*
 * Extends two static methods of class_304 so that a key reaches every mapping bound to it, not
 * only the one that field_1658 stores for that key. After method_1420 or method_1416 finishes,
 * each loop walks every value in field_1657. It acts on each mapping whose field_1655 equals the
 * key, and skips the mapping returned by the lookup, since the original method has already handled
 * that one.
 */
package tallera.client.mixin;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public abstract class KeyMappingMixin {
    @Shadow @Final private static Map<String, class_304> field_1657;
    @Shadow @Final private static Map<class_3675.class_306, class_304> field_1658;
    @Shadow private class_3675.class_306 field_1655;
    @Shadow private int field_1661;

    @Inject(method = "method_1420", at = @At("TAIL"))
    private static void tallera$clickEveryMapping(class_3675.class_306 key, CallbackInfo ci) {
        // primary is null when field_1658 holds nothing for the key; then no entry is skipped.
        class_304 primary = field_1658.get(key);
        for (class_304 k : field_1657.values()) {
            // The cast through Object lets the mixin read the shadowed fields of another instance.
            // field_1661 is raised by exactly one per call.
            if (k != primary && ((KeyMappingMixin) (Object) k).field_1655.equals(key)) ((KeyMappingMixin) (Object) k).field_1661++;
        }
    }

    @Inject(method = "method_1416", at = @At("TAIL"))
    private static void tallera$setEveryMapping(class_3675.class_306 key, boolean down, CallbackInfo ci) {
        class_304 primary = field_1658.get(key);
        for (class_304 k : field_1657.values()) {
            // This mirrors the click handler, but passes the down flag to method_23481 for each
            // extra mapping instead of counting.
            if (k != primary && ((KeyMappingMixin) (Object) k).field_1655.equals(key)) k.method_23481(down);
        }
    }
}
