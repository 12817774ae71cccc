// Stand-in for the host (Minecraft 1.21.1 single player): starts the mod's entrypoints once, then
// opens a game on a flat stone floor with the player's server side and client side joined in process.
// More players can join the server with no game client behind them, keeping what it sends them.
// Tests run their game code as GameLoader loads it, so that the mixins apply:
// GameLoader.run(SomeTest.class, "staticMethodName"), then Game.start(dir), tick(n), key(...).
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import host.boot.GameLoader;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7706;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class Game {
    /** A plain monster for the player and John Fister to fight. */
    public static final class_1299<Zombie> ZOMBIE = class_2378.method_39197(class_7923.field_41177,
        class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("minecraft", "zombie")),
        class_1299.class_1300.method_5903(Zombie::new, net.minecraft.class_1311.field_6302).method_17687(0.6f, 1.95f).method_27299(8).method_5905("zombie"));
    static {
        net.minecraft.class_5132.DEFAULTS.put(ZOMBIE, class_1308.method_26828().method_26866());
    }
    private static class_310 client;
    private static Game current;
    /** The spawn eggs tab, as the mods filled it. */
    public static final List<class_1792> SPAWN_EGGS = new ArrayList<>();

    public final MinecraftServer server = new MinecraftServer();
    public final class_3218 world = server.world();
    /** The player on each side; a respawn makes new ones, which these then follow. */
    public class_3222 serverPlayer;
    public class_746 player;
    public final class_310 mc;
    /** The players that joined after the first. */
    public final List<Peer> peers = new ArrayList<>();

    private Game(Path configDir) throws Exception {
        if (client == null) {
            Files.createDirectories(configDir);
            FabricLoader.getInstance().setConfigDir(configDir);
            client = new class_310();
            startMods();
        }
        mc = client;
        if (current != null) current.close();
        current = this;
        for (int x = 4; x <= 6; x++) world.method_8652(new class_2338(x, 0, 8), class_2246.field_10566.method_9564(), 3);
        world.method_8652(new class_2338(-5, 0, 5), class_2246.field_10540.method_9564(), 3);

        class_2535 connection = new class_2535();
        serverPlayer = connect("Player", 0.5, 0, 0.5, connection);

        class_638 clientWorld = new class_638();
        clientWorld.blocks().putAll(world.blocks());
        class_634 clientHandler = new class_634(mc, connection, clientWorld);
        player = new class_746(mc, clientWorld, "Player");
        player.method_5838(serverPlayer.method_5628());
        player.setUuid(serverPlayer.method_5667());
        player.method_5814(0.5, 0, 0.5);
        mc.join(clientHandler, player);
    }

    /** A player on the server at (x, y, z), talking over {@code connection}; the JOIN event fires for it. */
    private class_3222 connect(String name, double x, double y, double z, class_2535 connection) {
        class_3222 p = new class_3222(world, name);
        p.method_5814(x, y, z);
        class_3244 handler = new class_3244(server, connection, p);
        world.method_8649(p);
        server.method_3760().method_14571().add(p);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> {}, server);
        return p;
    }

    /** Another player joins at (x, y, z), with no game client behind it. */
    public Peer join(String name, double x, double y, double z) {
        class_2535 connection = new class_2535();
        Peer peer = new Peer(connect(name, x, y, z, connection), connection);
        peers.add(peer);
        return peer;
    }

    /** A player with no game client: what the server sends it is decoded with the payloads' codecs and kept. */
    public static final class Peer {
        public final class_3222 player;
        /** The payloads received, oldest first; nothing else the server sends is kept. */
        public final List<class_8710> received = new ArrayList<>();
        private final class_2535 connection;

        Peer(class_3222 player, class_2535 connection) {
            this.player = player;
            this.connection = connection;
        }

        void read() {
            for (class_2596<class_634> p; (p = connection.nextToClient()) != null; )
                if (p instanceof ServerPlayNetworking.Sent s) received.add(PayloadTypeRegistry.playS2C().decode(s.id(), s.bytes()));
        }
    }

    /** A new game; the first one in a process also starts the mods with {@code configDir} as their config folder. */
    public static Game start(Path configDir) throws Exception {
        return new Game(configDir);
    }

    /** Calls the entrypoints that fabric.mod.json names, main first, client second. */
    private static void startMods() throws ReflectiveOperationException {
        var entrypoints = GameLoader.modJson().getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main"))
            ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        for (JsonElement e : entrypoints.getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        FabricItemGroupEntries eggs = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).invoker().modifyEntries(eggs);
        SPAWN_EGGS.addAll(eggs.items);
    }

    /** Stops the server and leaves it. */
    public void close() {
        server.stop();
        mc.tick();
    }

    /** {@code n} server ticks, each followed by a client tick and a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            peers.forEach(Peer::read);
            mc.tick();
            mc.frame(0.5f);
            class_3222 now = server.method_3760().method_14602(serverPlayer.method_5667());
            if (now != null) serverPlayer = now;
            if (mc.field_1724 != null) player = mc.field_1724;
        }
    }

    /** Holds down or lets go the key of a key mapping, by its name; false for an unknown name. */
    public boolean key(String name, boolean down) {
        class_304 k = class_304.byId(name);
        if (k == null) return false;
        if (down) class_304.method_1420(k.key());
        class_304.method_1416(k.key(), down);
        return true;
    }

    /** Turns the player's view; the server hears of it with the next move. */
    public void look(float yaw, float pitch) {
        player.method_36456(yaw);
        player.method_36457(pitch);
    }

    /** Uses the item registered as {@code id} on the top of a block. */
    public boolean use(String id, class_2338 on) {
        String[] p = id.split(":");
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655(p[0], p[1]));
        return item != null && item.useOnBlock(world, serverPlayer, on);
    }

    public void place(class_2248 block, class_2338 pos) {
        world.method_8652(pos, block.method_9564(), 3);
    }

    /** Spawns a zombie standing on the block below {@code pos}. */
    public Zombie zombie(double x, double y, double z) {
        Zombie z0 = ZOMBIE.method_5883(world);
        z0.method_5814(x, y, z);
        world.method_8649(z0);
        return z0;
    }

    public static final class Zombie extends net.minecraft.class_1314 implements net.minecraft.class_1569 {
        /** What one hit deals, and the ticks from one hit to the next. */
        private static final float ATTACK_DAMAGE = 3;
        private static final int ATTACK_INTERVAL = 20;
        private int attackCooldown;

        Zombie(class_1299<Zombie> type, net.minecraft.class_1937 level) {
            super(type, level);
        }

        /** As the game's zombie, one with its AI hits a player within melee reach about once a second. */
        @Override
        public void method_5773() {
            super.method_5773();
            if (attackCooldown > 0) attackCooldown--;
            if (attackCooldown > 0 || !method_5805() || method_5987() || !(method_37908() instanceof class_3218 level)) return;
            for (class_3222 p : level.players()) {
                if (p.method_5805() && method_5829().method_1014(0.83).method_994(p.method_5829())) {
                    p.method_5643(level.method_48963().method_48812(this), ATTACK_DAMAGE);
                    attackCooldown = ATTACK_INTERVAL;
                    return;
                }
            }
        }
    }
}
