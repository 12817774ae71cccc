/*
 * Makes method_22119 of class_746 return false while FisterClientState.local is non-null, by
 * cancelling the method at its head; otherwise the original runs untouched.
 */
package tallera.client.mixin;

import tallera.client.FisterClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class LocalPlayerMixin {

    @Inject(method = "method_22119", at = @At("HEAD"), cancellable = true)
    private void tallera$noAutoJump(CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue on a cancellable injection also stops the rest of the method.
        if (FisterClientState.local != null) cir.setReturnValue(false);
    }
}
