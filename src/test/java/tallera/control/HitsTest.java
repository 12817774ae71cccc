/*
 * Plays short fights in a loaded game and checks that the sim's actions reach the world. A punch
 * hurts and launches a mob, a parried punch leaves the player unhurt and the attacker limp, a grab
 * holds then throws, a full overcharge hurts or kills by config, a dive breaks blocks by game
 * rule, and punchWouldHit follows reach. Every case starts from SteppingTest.fister(); those that
 * change shared config restore it in finally.
 */
package tallera.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.boot.GameLoader;
import tallera.FisterMod;
import tallera.client.FisterClientState;
import tallera.npc.FisterNpc;
import tallera.server.FisterWorld;
import tallera.sim.Event;
import tallera.sim.EventType;
import tallera.sim.Vec3;

import org.junit.jupiter.api.Test;

/** Issue 8: what the sim does reaches the world as hits, effects and broken blocks. */
class HitsTest {
    /** Holds a key of the mod for the given ticks, then lets it go for one. */
    static void hold(Game game, String key, int ticks) {
        game.key("key.tallera." + key, true);
        game.tick(ticks);
        game.key("key.tallera." + key, false);
        // The extra tick after letting go lets the release be seen, so a move fired on release has
        // run before the caller checks.
        game.tick(1);
    }

    @Test
    void punchLaunchesAnAdjacentMobLimpAndHurtsIt() throws Throwable { GameLoader.run(getClass(), "punch"); }

    static void punch() throws Exception {
        Game game = SteppingTest.fister();
        var zombie = game.zombie(0.5, 0, 2);
        // Sixteen ticks of fist then release throws a charged punch at the zombie spawned two
        // blocks ahead; the two extra ticks let it land.
        hold(game, "fist", 16);
        game.tick(2);
        assertTrue(zombie.method_6032() < zombie.method_6063());
        assertTrue(FisterWorld.isRagdolled(zombie));
        // From a spawn coordinate of 2, method_23321 passing 3 shows the zombie was knocked away
        // from the player.
        assertTrue(zombie.method_23321() > 3, "flew to " + zombie.method_19538());
    }

    @Test
    void parriedPunchDoesNotLand() throws Throwable { GameLoader.run(getClass(), "parry"); }

    static void parry() throws Exception {
        Game game = SteppingTest.fister();
        // Hostility is off so the NPC acts only through the scripted punch below.
        FisterMod.config.npcHostile = false;
        try {
            FisterNpc npc = SteppingTest.npc(game, 0, 2);
            game.tick(1);
            // Parry is held a tick before the punch is queued, so it is already open when the
            // punch is handled.
            game.key("key.tallera.parry", true);
            game.tick(1);
            // John Fister throws a full punch at the player, who is parrying.
            Event punch = new Event();
            punch.type = EventType.PunchThrown;
            punch.strength = 1;
            punch.direction = new Vec3(0, -1, 0);
            // Added straight to the NPC's event list, the punch reaches the world as though his
            // sim had thrown it.
            npc.fisterSim().events().add(punch);
            game.tick(2);
            game.key("key.tallera.parry", false);
            // Full health, a standing player sim and a limp NPC together show the parry both
            // blocked the punch and countered him.
            assertEquals(game.serverPlayer.method_6063(), game.serverPlayer.method_6032());
            assertFalse(FisterClientState.local.sim.isLimp());
            assertTrue(npc.fisterSim().isLimp(), "the attacker is countered");
        } finally {
            FisterMod.config.npcHostile = true;
        }
    }

    @Test
    void grabCatchesHoldsAndThrows() throws Throwable { GameLoader.run(getClass(), "grab"); }

    static void grab() throws Exception {
        Game game = SteppingTest.fister();
        var zombie = game.zombie(0.5, 0, 2);
        hold(game, "grab", 1);
        assertTrue(FisterClientState.local.sim.isHoldingGrabbed(), "caught");
        game.tick(6);
        // Held up in front of the player.
        assertTrue(zombie.method_23318() > game.player.method_23318() + .2, "held at " + zombie.method_19538());
        assertTrue(zombie.method_23321() - game.player.method_23321() < 1);
        game.tick(10);
        // Ten more ticks end the hold on their own; the zombie must then be past 6, limp.
        assertFalse(FisterClientState.local.sim.isHoldingGrabbed());
        assertTrue(zombie.method_23321() > 6, "thrown to " + zombie.method_19538());
        assertTrue(FisterWorld.isRagdolled(zombie));
    }

    @Test
    void overchargeExplosionKillsOnlyWhenLethalSelf() throws Throwable { GameLoader.run(getClass(), "explode"); }

    static void explode() throws Exception {
        try {
            // Each run uses a new game so the first run's death does not carry into the second.
            for (boolean lethal : new boolean[] {true, false}) {
                FisterMod.config.lethalSelf = lethal;
                Game game = SteppingTest.fister();
                // Ten seconds of charge blow up in the fister's hands.
                hold(game, "fist", 201);
                game.tick(1);
                float health = game.serverPlayer.method_6032();
                // Health must drop in both runs but reach zero only when lethalSelf is true.
                assertEquals(lethal, health <= 0, "health " + health);
                assertTrue(health < game.serverPlayer.method_6063());
            }
        } finally {
            FisterMod.config.lethalSelf = true;
        }
    }

    @Test
    void diveImpactBreaksBlocksUnlessTheRuleIsOff() throws Throwable { GameLoader.run(getClass(), "dive"); }

    static void dive() throws Exception {
        for (boolean rule : new boolean[] {true, false}) {
            Game game = SteppingTest.fister();
            // The rule is set in a new game each run, so blocks broken in the first run are not in
            // the second run's brokenLog.
            game.world.method_8450().set("tallera:fister_block_breaking", rule);
            game.tick(1);
            // A rocket punch up, then a full charge released looking straight down.
            game.look(0, -60);
            // 21 ticks give 63 sim steps, 1.05 s, enough for the full charge both the rocket punch
            // and the dive use.
            hold(game, "fist", 21);
            game.look(0, 90);
            hold(game, "fist", 21);
            assertTrue(FisterClientState.local.sim.isRocketPunchDiving());
            game.tick(20);
            // Twenty ticks let the dive come down; brokenLog must be non-empty exactly when the
            // rule is on.
            assertEquals(rule, !game.world.brokenLog.isEmpty(), "broken " + game.world.brokenLog);
        }
    }

    @Test
    void punchWouldHitOnlyWithAMobInReach() throws Throwable { GameLoader.run(getClass(), "wouldHit"); }

    static void wouldHit() throws Exception {
        Game game = SteppingTest.fister();
        var zombie = game.zombie(0.5, 0, 2.5);
        game.tick(1);
        // With the zombie at 2.5 the check must report a hit; after method_31472 is called on it
        // and a tick passes, it must not.
        assertTrue(FisterClientState.local.punchWouldHit(game.player));
        zombie.method_31472();
        game.tick(1);
        assertFalse(FisterClientState.local.punchWouldHit(game.player));
    }
}
