// Stand-in for the host (Fabric API): drawing over the HUD.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(hs -> (g, t) -> hs.forEach(h -> h.onHudRender(g, t)));

    void onHudRender(class_332 drawContext, float tickDelta);
}
