/*
 * Routes the model draw inside the living-entity renderer through VictimTint, so each entity's
 * overlay and colour arguments are replaced by values derived from a per-entity level before the
 * original call runs.
 */
package tallera.client.mixin;

import tallera.client.VictimTint;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws limp entities with VictimTint's overlay row and colour. */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {
    /**
     * Only the model's method_2828 call inside method_4054 is wrapped; the entity comes from the
     * enclosing method's own arguments through the argsOnly local.
     */
    @WrapOperation(method = "method_4054", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_583;method_2828(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"))
    private void tallera$limpTint(class_583 model, class_4587 stack, class_4588 out, int light, int overlay, int colour,
                                  Operation<Void> original, @Local(argsOnly = true) class_1309 entity) {
        // Read once so overlay and colour both use the same level.
        int level = VictimTint.level(entity);
        // Model, stack, buffer and light pass through unchanged.
        original.call(model, stack, out, light, VictimTint.overlay(overlay, level), VictimTint.color(colour, level));
    }
}
