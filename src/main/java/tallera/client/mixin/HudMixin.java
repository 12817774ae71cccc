/*
 * Replaces the HUD crosshair with FisterCrosshair.draw whenever FisterClientState.local is set, by
 * injecting at the head of method_1736 and cancelling it; with no local Fister the vanilla method
 * runs unchanged.
 */
package tallera.client.mixin;

import tallera.client.FisterClientState;
import tallera.client.FisterCrosshair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces vanilla's centered crosshair while a local Fister is active. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class HudMixin {

    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void tallera$fisterCrosshair(class_332 graphics, CallbackInfo ci) {
        if (FisterClientState.local == null) return;
        FisterCrosshair.draw(graphics);
        // Cancelling after drawing means only the custom crosshair appears, never vanilla's
        // alongside it.
        ci.cancel();
    }
}
