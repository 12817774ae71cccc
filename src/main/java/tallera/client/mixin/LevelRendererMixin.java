/*
 * Wraps the call to method_40050 inside method_22710 so that its answer is also true at a block
 * position where a Fister body stands. The check covers the local player while
 * FisterClientState.local is set, and every entity whose id is a key of FisterClientState.remote.
 */
package tallera.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import tallera.client.FisterClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class LevelRendererMixin {
    @WrapOperation(
            method = "method_22710",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_40050(Lnet/minecraft/class_2338;)Z")
    )
    private boolean tallera$fisterAlwaysDrawn(class_761 instance, class_2338 pos, Operation<Boolean> original) {
        // || short-circuits, so the original check runs first and the body scan runs only when the
        // original returns false.
        return original.call(instance, pos) || fisterBodyAt(pos);
    }

    /**
     * Positions from method_24515 are compared by equality. Ids that field_1687.method_8469 can't
     * resolve are skipped, and the method returns false early when there is no level or no remote
     * entries.
     */
    private static boolean fisterBodyAt(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && FisterClientState.local != null
            && mc.field_1724.method_24515().equals(pos)) return true;
        if (mc.field_1687 == null || FisterClientState.remote.isEmpty()) return false;
        for (int id : FisterClientState.remote.keySet()) {
            class_1297 e = mc.field_1687.method_8469(id);
            if (e != null && e.method_24515().equals(pos)) return true;
        }
        return false;
    }
}
