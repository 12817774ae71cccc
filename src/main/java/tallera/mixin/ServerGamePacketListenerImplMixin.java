/*
 * Changes three boolean conditions in the server's per-player packet listener so that a player for
 * whom FisterServer.isFister is true gets past the speed check, keeps the position the client
 * sent, and is not treated as floating. Each hook tests the shadowed field_14140 player and leaves
 * the values for other players unchanged.
 */
package tallera.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import tallera.server.FisterServer;

import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets Fister players past the server's movement speed check, position
 * correction and floating kick.
 */
@Mixin(class_3244.class)
public abstract class ServerGamePacketListenerImplMixin {
    @Shadow
    public class_3222 field_14140;

    @ModifyExpressionValue(method = "method_12063",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3244;method_19507()Z"))
    private boolean tallera$noSpeedCheck(boolean owner) {
        // The OR keeps an original true as it is, so the result changes only from false to true,
        // and only for Fister players.
        return owner || FisterServer.isFister(field_14140);
    }

    @ModifyExpressionValue(method = "method_12063",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_3222;field_5960:Z"))
    private boolean tallera$keepClientPosition(boolean noPhysics) {
        return noPhysics || FisterServer.isFister(field_14140);
    }

    @ModifyExpressionValue(method = "method_18784",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_3244;field_14131:Z",
                    ordinal = 0))
    private boolean tallera$noFloatKick(boolean floating) {
        // The AND forces false for Fister players, and only at the first read of the flag in this
        // method (ordinal 0).
        return floating && !FisterServer.isFister(field_14140);
    }
}
