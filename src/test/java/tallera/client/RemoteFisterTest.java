package tallera.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Game;
import host.boot.GameLoader;
import tallera.MixinJobsTest;
import tallera.npc.FisterNpc;

import net.minecraft.class_1297;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** A fister seen from outside, as the client draws and hears him from his state snapshots. */
class RemoteFisterTest {
    @Test
    void johnFistersLoopsStartOnceHisBodyIsLoaded() throws Throwable { GameLoader.run(getClass(), "loops"); }

    static void loops() throws Exception {
        Game game = MixinJobsTest.game();
        var played = game.mc.method_1483().played;
        int before = played.size();
        game.use("tallera:john_fister_spawn_egg", new class_2338(0, -1, 6));
        game.tick(20);
        var started = played.subList(before, played.size());
        assertEquals(1, started.stream().filter(s -> s.startsWith("tallera:overcharge_dash_loop")).count(), started.toString());
        assertEquals(1, started.stream().filter(s -> s.startsWith("tallera:groundpoundscream")).count(), started.toString());
        // Out of tracking range and back: the client drops his body and loads a new one, whose
        // loops start again while his entry stays.
        class_1297 npc = game.world.entities().stream().filter(e -> e instanceof FisterNpc).findFirst().orElseThrow();
        npc.method_5814(0.5, 0, 400);
        game.tick(5);
        npc.method_5814(0.5, 0, 6);
        game.tick(5);
        started = played.subList(before, played.size());
        assertEquals(2, started.stream().filter(s -> s.startsWith("tallera:overcharge_dash_loop")).count(), started.toString());
    }
}
