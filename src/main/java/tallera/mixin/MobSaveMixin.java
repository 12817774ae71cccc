/*
 * Runs after class_1308's method_5652 has written the tag and overrides the NoAI entry with what
 * FisterWorld.savedNoAi reports for this mob. A null result leaves the tag as written. true writes
 * NoAI as true, and false removes the key altogether.
 */
package tallera.mixin;

import tallera.server.FisterWorld;

import net.minecraft.class_1308;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobSaveMixin {
    @Inject(method = "method_5652", at = @At("TAIL"))
    private void tallera$saveOwnNoAi(class_2487 tag, CallbackInfo ci) {
        Boolean own = FisterWorld.savedNoAi((class_1308) (Object) this);
        if (own == null) return;
        if (own) tag.method_10556("NoAI", true);
        else tag.method_10551("NoAI");
    }
}
