/*
 * Hooks the game renderer so that, while a local Fister exists, each frame advances a counter and
 * polls its input, view bob and hand rendering are cancelled, and the FOV widens with
 * FisterFx.fovFeel. Most hooks only check whether FisterClientState.local is non-null. The two
 * pick-ray wrappers instead ask isLocalFister about the entity being picked. Both move the ray
 * origin through FisterCamera.pivot, which receives the vanilla eye position and the entity's
 * method_5705 value, so the crosshair target matches the pose-driven eye.
 */
package tallera.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import tallera.client.FisterCamera;
import tallera.client.FisterClientState;
import tallera.client.FisterFx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Frame tick, first-person presentation (no hand / view bob), speed-based FOV, and pick rays
 * from the pose-driven eye.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    private static final String PICK =
            "pick(F)V";

    @Inject(method = "method_3192", at = @At("HEAD"))
    private void tallera$frame(CallbackInfo ci) {
        // The counter advances before the null check, so it counts every frame even without a
        // local Fister.
        FisterClientState.frame++;
        // Input is polled once per frame, at the head, using the client instance returned by
        // method_1551.
        if (FisterClientState.local != null) FisterClientState.local.pollInput(class_310.method_1551());
    }

    /** View bob would add the vanilla running-bob bias to the pose-driven first-person eye. */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void tallera$noBob(CallbackInfo ci) {
        if (FisterClientState.local != null) ci.cancel();
    }

    /** The pose-driven arms own the whole hand pose; no held items or item/block animation. */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void tallera$noHands(CallbackInfo ci) {
        if (FisterClientState.local != null) ci.cancel();
    }

    /** Widens the FOV with the felt speed. */
    @ModifyReturnValue(method = "method_3196", at = @At("RETURN"))
    private double tallera$speedFov(double fov) {
        // The 6.0 sets the widening at full feel: a fovFeel of 0.5 turns a vanilla 70 into 73, and
        // a fovFeel of 0 leaves the value unchanged.
        return FisterClientState.local != null ? fov + 6.0 * FisterFx.fovFeel : fov;
    }

    /** Both pick rays get their origin pivoted onto the pose skeleton for the local Fister. */
    @WrapOperation(method = "method_3190(F)V",
                   at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5836(F)Lnet/minecraft/class_243;"))
    private class_243 tallera$pickFrom(class_1297 entity, float partialTicks, Operation<class_243> original) {
        // The vanilla eye is always computed, so entities that are not the local Fister get
        // exactly the original result.
        class_243 eye = original.call(entity, partialTicks);
        return FisterClientState.isLocalFister(entity)
                ? FisterCamera.pivot(entity, eye, entity.method_5705(partialTicks)) : eye;
    }

    @WrapOperation(method = "method_3190(F)V",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/class_1297;method_5745(DFZ)Lnet/minecraft/class_239;"))
    private class_239 tallera$pickBlock(class_1297 entity, double reach, float partialTicks, boolean includeFluids,
                                           Operation<class_239> original) {
        // Any other entity keeps the wrapped call unchanged, including its own origin.
        if (!FisterClientState.isLocalFister(entity)) {
            return original.call(entity, reach, partialTicks, includeFluids);
        }
        // The ray is rebuilt here rather than passed to the original, because the original would
        // start from the unpivoted eye.
        class_243 from = FisterCamera.pivot(entity, entity.method_5836(partialTicks),
                entity.method_5705(partialTicks));
        // The end point is the pivoted origin plus the method_5828 vector scaled by reach, so a
        // reach of 4.5 ends 4.5 times that vector away from the pivoted eye.
        class_243 to = from.method_1019(entity.method_5828(partialTicks).method_1021(reach));
        // The fluid mode follows includeFluids, and the entity is passed in as the ray context.
        return entity.method_37908().method_17742(new class_3959(from, to,
                class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, entity));
    }
}
