/*
 * Takes over method_4215 of class_1007 whenever FisterClientState.poseFor yields a pose for the
 * player. It gives BodyRenderer the current camera orientation, then submits the pose with the
 * interpolated yaw, the light value and the shared options. It draws the name through method_4213
 * when method_4055 allows it, and finally cancels, so the rest of method_4215 never runs for that
 * player.
 */
package tallera.client.mixin;

import tallera.client.FisterClientState;
import tallera.client.body.BodyRenderer;
import tallera.sim.Pose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {
    /**
     * A single options instance, created once and passed to every submit call.
     */
    private static final BodyRenderer.Options OPTS = new BodyRenderer.Options();

    @Shadow
    protected abstract void method_4213(class_742 player, class_2561 name, class_4587 poseStack, class_4597 buffers, int light, float partialTicks);

    @Inject(
        method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void tallera$body(class_742 player,
                             float entityYaw, float partialTicks,
                             class_4587 poseStack, class_4597 buffers,
                             int light, CallbackInfo ci) {
        Pose pose = FisterClientState.poseFor(player, partialTicks);
        // A null pose leaves this player to the original method.
        if (pose == null) return;

        // The orientation goes through static state on BodyRenderer, so it is refreshed on every
        // call, before submit reads it.
        BodyRenderer.setCameraOrientation(class_310.method_1551().field_1773
            .method_19418().method_23767());

        BodyRenderer.submit(pose, FisterClientState.yawFor(player, partialTicks),
            light, poseStack, buffers, OPTS);

        // The cast relies on the accessor mixin applied to class_922. The name is drawn only when
        // method_4055 returns true.
        if (((LivingEntityRendererAccessor) this).tallera$shouldShowName(player)) {
            this.method_4213(player, player.method_5476(), poseStack, buffers, light, partialTicks);
        }
        // Cancelling after the name is drawn stops the original rendering only on this path.
        ci.cancel();
    }
}
