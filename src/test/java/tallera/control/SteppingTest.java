package tallera.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.boot.GameLoader;
import tallera.MixinJobsTest;
import tallera.client.FisterClientState;
import tallera.npc.FisterNpc;

import net.minecraft.class_2246;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** Issue 7: the controller steps the sim and moves the body, for the player and for John Fister. */
class SteppingTest {
    /** A new game with fister mode freshly on for the player. */
    static Game fister() throws Exception {
        Game game = MixinJobsTest.fister();
        game.tick(1);
        return game;
    }

    /** Spawns John Fister on the block below (x, z). */
    static FisterNpc npc(Game game, int x, int z) {
        game.use("tallera:john_fister_spawn_egg", new class_2338(x, -1, z));
        return (FisterNpc) game.world.entities().stream().filter(e -> e instanceof FisterNpc).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void playerStaysOnTheFloorAndWalksForward() throws Throwable { GameLoader.run(getClass(), "walk"); }

    static void walk() throws Exception {
        Game game = fister();
        game.tick(10);
        assertTrue(FisterClientState.local.sim.isGrounded());
        assertEquals(0, game.player.method_23318(), 1e-6);
        double z = game.player.method_23321();
        game.key("key.forward", true);
        game.tick(20);
        game.key("key.forward", false);
        assertTrue(FisterClientState.local.sim.isGrounded());
        assertEquals(0, game.player.method_23318(), 1e-6);
        // Yaw 0 faces +z; walk speed is 10 units (about 6 blocks) a second.
        assertTrue(game.player.method_23321() - z > 4, "walked " + (game.player.method_23321() - z));
    }

    @Test
    void johnFisterStepsThreeTimesATickAndWalksToATarget() throws Throwable { GameLoader.run(getClass(), "npcSteps"); }

    static void npcSteps() throws Exception {
        Game game = fister();
        FisterNpc npc = npc(game, -20, 0);
        var zombie = game.zombie(-10.5, 0, 0.5);
        // The brain picks its moves at random; every one of them closes in within three seconds.
        double nearest = npc.method_5739(zombie);
        for (int i = 0; i < 60; i++, game.tick(1))
            nearest = Math.min(nearest, npc.method_5739(zombie));
        assertTrue(nearest < 3, "came no nearer than " + nearest);
        // A ragdoll's clock runs 1/60 s a sim step.
        npc.fisterSim().enterRagdoll(30, false);
        game.tick(1);
        assertEquals(3 / 60f, npc.fisterSim().ragdollTime(), 1e-5);
    }

    @Test
    void johnFisterJumpsOutOfAPit() throws Throwable { GameLoader.run(getClass(), "pit"); }

    static void pit() throws Exception {
        Game game = MixinJobsTest.game();
        game.world.method_8450().set("tallera:fister_block_breaking", false);
        class_2338 pit = new class_2338(0, -1, 40);
        game.place(class_2246.field_10124, pit);
        game.use("tallera:john_fister_spawn_egg", new class_2338(0, -2, 40));
        FisterNpc npc = (FisterNpc) game.world.entities().stream().filter(e -> e instanceof FisterNpc).findFirst().orElseThrow();
        // Walking toward the player he pushes into the pit's wall and jump-parries out once he has
        // pushed for 0.3 s with no punch held. His moves are random: that comes within a minute but
        // for about one fight in a thousand, within two but for about one in a million.
        for (int i = 0; i < 2400 && !out(npc, pit); i++)
            game.tick(1);
        assertTrue(out(npc, pit), "still in the pit at " + npc.method_19538());
    }

    /** On the floor beside the pit, not over it. */
    private static boolean out(FisterNpc npc, class_2338 pit) {
        class_2338 at = npc.method_24515();
        return npc.method_24828() && npc.method_23318() >= 0
            && (at.method_10263() != pit.method_10263() || at.method_10260() != pit.method_10260());
    }

    @Test
    void dyingFisterStartsAnew() throws Throwable { GameLoader.run(getClass(), "death"); }

    static void death() throws Exception {
        Game game = fister();
        game.key("key.tallera.fist", true);
        game.tick(10);
        assertTrue(FisterClientState.local.sim.charge() > 0);
        game.serverPlayer.method_5643(game.world.method_48963().method_48830(), 100);
        game.tick(2);
        game.key("key.tallera.fist", false);
        assertEquals(0, FisterClientState.local.sim.charge());
    }
}
