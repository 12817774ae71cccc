/*
 * Covers fall damage in and out of fister mode, a parrying fister launching the zombie that
 * attacks him, and the state relay a second player receives while mode is on and when it is turned
 * off.
 */
package tallera.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Game;
import host.boot.GameLoader;
import tallera.MixinJobsTest;
import tallera.net.Net;

import org.junit.jupiter.api.Test;

/** FisterServer's jobs: the damage a fister takes, and relaying a fister's state to other players. */
class FisterServerTest {
    @Test
    void longFallHurtsOnlyOutOfFisterMode() throws Throwable { GameLoader.run(getClass(), "fall"); }

    static void fall() throws Exception {
        Game game = MixinJobsTest.game();
        dropTwentyBlocks(game);
        // Out of mode the twenty-block drop leaves 3 health; in mode the player keeps 20, and a
        // further 5 damage from the method_48827 source is refused.
        assertEquals(3, game.serverPlayer.method_6032(), 1e-6);
        game = MixinJobsTest.fister();
        dropTwentyBlocks(game);
        assertEquals(20, game.serverPlayer.method_6032(), 1e-6);
        assertFalse(game.serverPlayer.method_5643(game.world.method_48963().method_48827(), 5));
    }

    private static void dropTwentyBlocks(Game game) {
        // Both the server and client copies start at height 20, so they agree on the drop; sixty
        // ticks must bring the server copy to the floor.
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
        // The zombie appears a block and a half away after parry is already open, so its attack
        // meets the parry.
        var zombie = game.zombie(0.5, 0, 1.5);
        game.tick(2);
        game.key("key.tallera.parry", false);
        assertEquals(20, game.serverPlayer.method_6032(), 1e-6);
        assertTrue(FisterWorld.isRagdolled(zombie));
        assertTrue(zombie.method_23321() > 2, "flew to " + zombie.method_19538());
    }

    @Test
    void joinedPlayerGetsTheFistersStatesThenTheOffState() throws Throwable { GameLoader.run(getClass(), "relay"); }

    static void relay() throws Exception {
        Game game = MixinJobsTest.fister();
        var bob = game.join("Bob", 2.5, 0, 0.5);
        game.tick(5);
        int id = game.serverPlayer.method_5628();
        List<Net.State> states = states(bob, id);
        // Five ticks must bring at least five states for the fister, each with a 72-byte snapshot.
        assertTrue(states.size() >= 5 && states.stream().allMatch(s -> s.snapshot().length == 72), "received " + bob.received);
        game.key("key.tallera.toggle", true);
        game.tick(1);
        game.key("key.tallera.toggle", false);
        game.tick(1);
        states = states(bob, id);
        // After the toggle turns mode off, the newest state for him carries an empty snapshot.
        assertEquals(0, states.get(states.size() - 1).snapshot().length);
    }

    private static List<Net.State> states(Game.Peer peer, int id) {
        // Only states whose entityId matches are kept, so states about other entities are ignored.
        return peer.received.stream().filter(p -> p instanceof Net.State s && s.entityId() == id).map(p -> (Net.State) p).toList();
    }
}
