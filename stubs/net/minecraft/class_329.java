// Stand-in for the host (Minecraft 1.21.1): the HUD: the crosshair, the mods' HUD layers and the
// overlay message.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    /** Overlay messages shown, in order. */
    public final List<String> overlayMessages = new ArrayList<>();

    public void method_1753(class_332 graphics, float partialTicks) {
        method_1736(graphics);
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, partialTicks);
    }

    private void method_1736(class_332 graphics) {
        int cx = graphics.method_51421() / 2, cy = graphics.method_51443() / 2;
        graphics.method_25294(cx - 5, cy, cx + 5, cy + 1, 0xFFFFFFFF);
        graphics.method_25294(cx, cy - 5, cx + 1, cy + 5, 0xFFFFFFFF);
    }
}
