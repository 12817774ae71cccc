/*
 * Exposes method_4055 of class_922 through an invoker, so PlayerRendererMixin can ask its own
 * instance whether to draw a name.
 */
package tallera.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public interface LivingEntityRendererAccessor {
    @Invoker("method_4055")
    boolean tallera$shouldShowName(class_1309 entity);
}
