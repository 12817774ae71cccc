// Stand-in for the host (Minecraft 1.21.1): draws the world's entities through their renderers. An
// entity is drawn only where its block is ready to draw (inside the built height), as the chunk
// sections are.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_761 {
    private final class_310 client;
    /** What the last frame drew into. */
    public class_4597 lastBuffers;
    /** Vertices drawn after the entities (the mods' world effects) since this was last cleared. */
    public int effectVertices;

    public class_761(class_310 client) {
        this.client = client;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_22710(float partialTicks, class_4184 camera, class_4587 stack) {
        class_4597 buffers = new class_4597();
        lastBuffers = buffers;
        class_243 cam = camera.method_19326();
        for (class_1297 e : client.field_1687.entities()) {
            if (e == camera.focused() && client.field_1690.method_31044() == class_5498.field_26664) continue;
            if (!method_40050(e.method_24515())) continue;
            class_897 renderer = client.renderer(e);
            if (renderer == null) continue;
            class_243 at = e.method_30950(partialTicks).method_1020(cam);
            stack.method_22903();
            stack.method_46416((float) at.field_1352, (float) at.field_1351, (float) at.field_1350);
            renderer.method_3936(e, e.method_5705(partialTicks), partialTicks, stack, buffers, 0xF000F0);
            stack.method_22909();
        }
        int before = buffers.total();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderEvents.Context(stack, buffers));
        effectVertices += buffers.total() - before;
    }

    /** Whether the section holding {@code pos} is built and can be drawn. */
    public boolean method_40050(class_2338 pos) {
        return pos.method_10264() >= client.field_1687.method_31607() && pos.method_10264() < 320 && client.field_1687.method_22340(pos);
    }
}
