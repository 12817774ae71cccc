// Stand-in for the host (Minecraft 1.21.1): the game server, with one world; each tick reads the
// players' connections, ticks the world and fires the tick events.
package net.minecraft.server;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private final class_3218 world = new class_3218();
    /** The player that owns an integrated server; null, as on a dedicated server, checks every move. */
    public UUID owner;

    public class_3324 method_3760() { return players; }
    public class_3218 world() { return world; }

    public void tick() {
        for (class_3222 p : players.method_14571().toArray(new class_3222[0])) {
            p.field_13987.read();
            if (p.method_29504() && p.field_6213 >= 20) respawn(p);
        }
        world.tick();
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A dead player comes back as a new player at the world's spawn, on the same connection. */
    private void respawn(class_3222 old) {
        class_3222 p = new class_3222(world, old.method_5477().getString());
        p.setUuid(old.method_5667());
        p.method_5814(0.5, 0, 0.5);
        p.field_13987 = old.field_13987;
        p.field_13987.field_14140 = p;
        players.method_14571().set(players.method_14571().indexOf(old), p);
        old.method_31472();
        world.method_8649(p);
        int id = p.method_5628();
        p.field_13987.method_14364(c -> c.client().respawn(id));
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, p, false);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : players.method_14571().toArray(new class_3222[0])) p.field_13987.disconnect("Server closed");
    }
}
