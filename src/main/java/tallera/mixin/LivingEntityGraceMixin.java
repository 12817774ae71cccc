/*
 * Forces isInPostImpulseGraceTime to return true for class_3222 instances that FisterServer
 * reports as fisters, while every other entity runs the unchanged method.
 */
package tallera.mixin;

import tallera.server.FisterServer;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityGraceMixin {

    // Fister players are always treated as within the post-impulse grace time
    @Inject(method = "isInPostImpulseGraceTime", at = @At("HEAD"), cancellable = true)
    private void tallera$trustFisterMoves(CallbackInfoReturnable<Boolean> cir) {
        // Casting to Object lets the mixin test its target's runtime type, and setting a return
        // value at HEAD skips the original body.
        if ((Object) this instanceof class_3222 p && FisterServer.isFister(p)) {
            cir.setReturnValue(true);
        }
    }
}
