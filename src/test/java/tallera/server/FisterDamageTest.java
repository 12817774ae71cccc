package tallera.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.boot.GameLoader;
import tallera.MixinJobsTest;

import org.junit.jupiter.api.Test;

/** What FisterServer lets through of the damage a player takes, in and out of fister mode. */
class FisterDamageTest {
    @Test
    void longFallHurtsOnlyOutOfFisterMode() throws Throwable { GameLoader.run(getClass(), "fall"); }

    static void fall() throws Exception {
        Game game = MixinJobsTest.game();
        dropTwentyBlocks(game);
        assertEquals(3, game.serverPlayer.method_6032(), 1e-6);
        game = MixinJobsTest.fister();
        dropTwentyBlocks(game);
        assertEquals(20, game.serverPlayer.method_6032(), 1e-6);
        assertFalse(game.serverPlayer.method_5643(game.world.method_48963().method_48827(), 5));
    }

    private static void dropTwentyBlocks(Game game) {
        game.serverPlayer.method_5814(0.5, 20, 0.5);
        game.player.method_5814(0.5, 20, 0.5);
        game.tick(60);
        assertEquals(0, game.serverPlayer.method_23318(), 1e-6);
    }

    @Test
    void zombieHittingAParryingFisterIsLaunchedLimp() throws Throwable { GameLoader.run(getClass(), "parry"); }

    static void parry() throws Exception {
        Game game = MixinJobsTest.fister();
        game.key("key.tallera.parry", true);
        game.tick(2);
        var zombie = game.zombie(0.5, 0, 1.5);
        game.tick(2);
        game.key("key.tallera.parry", false);
        assertEquals(20, game.serverPlayer.method_6032(), 1e-6);
        assertTrue(FisterWorld.isRagdolled(zombie));
        assertTrue(zombie.method_23321() > 2, "flew to " + zombie.method_19538());
    }
}
