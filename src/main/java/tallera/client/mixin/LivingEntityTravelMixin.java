package tallera.client.mixin;

import tallera.client.FisterClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Takes over travel for the local Fister unless it is riding, flying or spectating, so the mod drives
 * its movement instead of vanilla.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public abstract class LivingEntityTravelMixin {

    @Inject(method = "method_6091", at = @At("HEAD"), cancellable = true)
    private void tallera$travel(class_243 input, CallbackInfo ci) {
        // Only the local client player is taken over; riding, flying and spectator mode are left
        // to vanilla travel.
        if (((Object) this) instanceof class_746 p
                && FisterClientState.isLocalFister(p)
                && !p.method_5765() && !p.method_31549().field_7479
                && !p.method_7325()) {
            // The mod's own tick replaces vanilla travel for that tick; the cancel stops vanilla
            // from moving the player again.
            FisterClientState.local.tick(p);
            ci.cancel();
        }
    }
}
