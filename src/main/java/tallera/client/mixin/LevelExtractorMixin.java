/*
 * Widens the level extractor's entity visibility result. When it returns false for a fister,
 * meaning the local one or any id in the remote map, the entity gets a second check through the
 * entity render dispatcher's shouldRender, using the same frustum and camera values.
 */
package tallera.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import tallera.client.FisterClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {

    // Fisters skip the level visibility check and only need to pass the renderer's own culling
    @ModifyReturnValue(
            method = "isEntityVisible",
            at = @At("RETURN")
    )
    private boolean tallera$fisterAlwaysVisible(boolean visible, Entity entity, Frustum frustum, double camX, double camY, double camZ, float partialTicks, long chunkFadeDuration) {
        // Entities already visible pass unchanged, so the fister lookups only run for ones that
        // failed.
        if (visible) return true;
        boolean fister = FisterClientState.isLocalFister(entity) || FisterClientState.remote.containsKey(entity.getId());
        if (!fister) return false;
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level the result stays false.
        return mc.level != null && mc.levelRenderer.entityRenderDispatcher().shouldRender(entity, frustum, camX, camY, camZ, partialTicks);
    }
}
