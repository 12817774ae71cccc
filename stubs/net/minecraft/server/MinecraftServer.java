// Stand-in for the host (Minecraft 1.21.1): the game server, with one world; each tick reads the
// players' connections, ticks the world and fires the tick events.
package net.minecraft.server;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private final class_3218 world = new class_3218(this);
    /** The player that owns an integrated server; null, as on a dedicated server, checks every move. */
    public UUID owner;

    public class_3324 method_3760() { return players; }
    public class_3218 world() { return world; }

    public void tick() {
        for (class_3222 p : players.method_14571().toArray(new class_3222[0])) p.field_13987.read();
        world.tick();
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : players.method_14571().toArray(new class_3222[0])) p.field_13987.disconnect("Server closed");
    }
}
