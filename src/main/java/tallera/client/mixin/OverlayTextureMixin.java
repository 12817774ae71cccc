/*
 * Hooks the overlay-texture constructor so that VictimTint.paint rewrites the image held by the
 * shadowed texture just before the constructor invokes method_22619. This means the repainted
 * pixels are what that call works with.
 */
package tallera.client.mixin;

import tallera.client.VictimTint;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tints the overlay texture for ragdolls.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4608.class)
public abstract class OverlayTextureMixin {

    @Shadow @Final private class_1043 field_21013;

    /** Repaints the overlay image before it is uploaded. */
    @Inject(method = "<init>", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_1011;method_22619(IIIIIIIZZZZ)V"))
    private void tallera$paintRagdollOrange(CallbackInfo ci) {
        // This runs in the constructor, once per instance, and reads the image through
        // field_21013, so that field must already be assigned when the targeted call is reached.
        VictimTint.paint(this.field_21013.method_4525());
    }
}
