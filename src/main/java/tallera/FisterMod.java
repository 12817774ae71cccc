/*
 * Mod entry point. The entity type, its spawn egg and two boolean game rules are registered by
 * static initializers when the class loads. onInitialize then replaces the config with the loaded
 * file, registers networking and server hooks, binds default attributes to the entity type, adds
 * the egg to an item group, and pushes NPC state to each player who begins tracking one.
 */
package tallera;

import tallera.compat.Mc;
import tallera.net.Net;
import tallera.npc.FisterNpc;
import tallera.server.FisterServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_1928;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FisterMod implements ModInitializer {
    public static final String MOD_ID = "tallera";
    public static final Logger LOG = LoggerFactory.getLogger("TalleRa");
    /**
     * Holds defaults until onInitialize replaces it with FisterConfig.load(), so anything that
     * reads it earlier sees only the defaults.
     */
    public static FisterConfig config = new FisterConfig();

    public static final class_5321<class_1299<?>> NPC_KEY =
        class_5321.method_29179(class_7924.field_41266, Mc.id(MOD_ID, "john_fister"));
    public static final class_5321<class_1792> EGG_KEY =
        class_5321.method_29179(class_7924.field_41197, Mc.id(MOD_ID, "john_fister_spawn_egg"));

    /**
     * Built with FisterNpc::new as its factory and registered under NPC_KEY. This runs during
     * static initialization, before onInitialize.
     */
    public static final class_1299<FisterNpc> NPC = class_2378.method_39197(class_7923.field_41177,
        NPC_KEY,
        class_1299.class_1300.method_5903(FisterNpc::new, class_1311.field_6302)
            .method_17687(0.6f, 1.8f).method_27299(10).method_5905("john_fister"));

    /**
     * Must stay below NPC: static initializers run in textual order, and the egg is constructed
     * with NPC.
     */
    public static final class_1792 NPC_SPAWN_EGG = class_2378.method_39197(class_7923.field_41178, EGG_KEY,
        new class_1826(NPC, 0xF700FF, 0x5C66F5, new class_1792.class_1793()));

    /** Whether the NPC is hostile. */
    public static final class_1928.class_4313<class_1928.class_4310> NPC_HOSTILE =
        GameRuleRegistry.register(MOD_ID + ":john_fister_hostile",
            class_1928.class_5198.field_24095, GameRuleFactory.createBooleanRule(true));

    /**
     * The registered key is MOD_ID plus the suffix, giving "tallera:fister_block_breaking", with a
     * default of true.
     */
    public static final class_1928.class_4313<class_1928.class_4310> BLOCK_BREAKING =
        GameRuleRegistry.register(MOD_ID + ":fister_block_breaking",
            class_1928.class_5198.field_24100, GameRuleFactory.createBooleanRule(true));

    @Override
    public void onInitialize() {
        config = FisterConfig.load();
        Net.register();
        FisterServer.register();

        // Without this binding the entity type would have no default attributes for
        // FisterNpc.createAttributes to supply.
        FabricDefaultAttributeRegistry.register(NPC, FisterNpc.createAttributes());

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205)
            .register(entries -> entries.method_45421(NPC_SPAWN_EGG));

        // Players that start tracking an NPC get its current state.
        EntityTrackingEvents.START_TRACKING.register((tracked, player) -> {
            // Only FisterNpc instances are handled. The player receives the NPC's id from
            // method_5628 and its stateBytes in one Net.State payload, so a newly tracking player
            // does not wait for the next state change.
            if (tracked instanceof FisterNpc npc) {
                ServerPlayNetworking.send(player,
                    new Net.State(npc.method_5628(), npc.stateBytes()));
            }
        });

        LOG.info("John Fister loaded (sim ticks at 60 Hz)");
    }
}
