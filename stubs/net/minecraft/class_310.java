// Stand-in for the host (Minecraft 1.21.1): the game client. Each tick it reads its connection, ticks
// its player and sends the player's move; each frame it draws through its game renderer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757(this);
    public final class_329 field_1705 = new class_329();
    public final class_761 field_1769 = new class_761(this);
    private final class_1041 window = new class_1041();
    private final class_1144 sounds = new class_1144();
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_634 handler;
    private float partialTick;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public float method_1488() { return partialTick; }
    public class_1041 method_22683() { return window; }
    public class_1144 method_1483() { return sounds; }
    public class_634 method_1562() { return handler; }

    /** Joins the server behind {@code handler} as {@code player}. */
    public void join(class_634 handler, class_746 player) {
        this.handler = handler;
        this.field_1687 = handler.world();
        this.field_1724 = player;
        field_1687.method_8649(player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler, this);
    }

    /** The server made a new player for this client after its death. */
    public void respawn(int id) {
        class_746 p = new class_746(this, field_1687, field_1724.method_5477().getString());
        p.method_5838(id);
        p.setUuid(field_1724.method_5667());
        // The new player is put at a fixed spot in this stub, where Minecraft places it wherever
        // the server's following position packet says.
        p.method_5814(0.5, 0, 0.5);
        field_1724.method_31472();
        field_1724 = p;
        field_1687.method_8649(p);
    }

    public void disconnect() {
        if (handler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        handler = null;
        field_1724 = null;
        field_1687 = null;
    }

    public void tick() {
        partialTick = 0;
        if (handler != null) {
            handler.read();
            if (!handler.connection().open()) disconnect();
        }
        class_746 p = field_1724;
        if (p != null) {
            p.method_5773();
            // A full move goes out every tick in this stub, while Minecraft's player sends its
            // position only after moving or every 20 ticks.
            class_2828 move = new class_2828(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455(), p.method_24828());
            handler.send(h -> h.method_12063(move));
        }
        sounds.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void frame(float partialTicks) {
        partialTick = partialTicks;
        field_1773.method_3192(partialTicks);
    }

    /** The renderer for an entity: its registered one, the player renderer, or a plain living one. */
    class_897<?> renderer(class_1297 e) {
        return renderers.computeIfAbsent(e.method_5864(), type -> {
            class_5617<?> factory = EntityRendererRegistry.factory(type);
            if (factory != null) return factory.create(new class_5617.class_5618());
            if (e instanceof class_742) return new class_1007(new class_5617.class_5618());
            return e instanceof class_1309 ? new class_922<>(new class_5617.class_5618(), new class_583(type.width, type.height)) : null;
        });
    }
}
