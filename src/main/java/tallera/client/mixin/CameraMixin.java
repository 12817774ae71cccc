/*
 * Mixes into class_4184 on the client and changes method_19321 in three places. When
 * FisterClientState.isLocalFister accepts field_18711, two things happen: the float passed to
 * method_19318 is replaced by FisterCamera.DISTANCE, and just before that call the position is set
 * through method_19322 to FisterCamera.pivot's result. At the method's tail, a nonzero FisterFx
 * shake offset is added to field_18712 and applied again, so the shake is always layered on top of
 * the pivot.
 */
package tallera.client.mixin;

import tallera.client.FisterCamera;
import tallera.client.FisterClientState;
import tallera.client.FisterFx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow private class_1297 field_18711;
    @Shadow private class_243 field_18712;
    @Shadow private float field_18718;

    @Shadow protected abstract void method_19322(class_243 position);

    @Inject(
            method = "method_19321",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F")
    )
    private void tallera$pivot(CallbackInfo ci) {
        // This uses the same predicate as tallera$distance, so the pivot and the distance override
        // apply together or not at all.
        if (FisterClientState.isLocalFister(field_18711)) {
            method_19322(FisterCamera.pivot(field_18711, field_18712, field_18718));
        }
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void tallera$shake(CallbackInfo ci) {
        // Skipped when both offsets are zero, which saves a method_19322 call. The z offset is
        // always 0: shakeX 0.1 and shakeY -0.05 move field_18712 by (0.1, -0.05, 0).
        if (FisterFx.shakeX != 0 || FisterFx.shakeY != 0) {
            method_19322(field_18712.method_1031(FisterFx.shakeX, FisterFx.shakeY, 0));
        }
    }

    @ModifyArg(
            method = "method_19321",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F")
    )
    private float tallera$distance(float distance) {
        return FisterClientState.isLocalFister(field_18711) ? FisterCamera.DISTANCE : distance;
    }

}
