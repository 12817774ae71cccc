/*
 * Checks that an NPC hurt by a zombie feels threatened right after the hit and no longer twenty
 * ticks later. threat is private, so it is reached by reflection and called with the same argument
 * both times; target is set by hand so the zombie counts as the NPC's target.
 */
package tallera.npc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import host.boot.GameLoader;
import org.junit.jupiter.api.Test;
import tallera.FisterMod;
import tallera.MixinJobsTest;

class NpcThreatTest {
    @Test
    void hurtNpcStopsFeelingThreatenedAfterItsWindow() throws Throwable { GameLoader.run(getClass(), "threat"); }

    static void threat() throws Exception {
        var g = MixinJobsTest.game();
        g.tick(100);
        FisterNpc npc = FisterMod.NPC.method_5883(g.world);
        npc.method_5814(0.5, 0, 8.5);
        g.world.method_8649(npc);
        var zombie = g.zombie(0.5, 0, 10.5);
        npc.method_5643(g.world.method_48963().method_48812(zombie), 1);
        NpcController c = npc.controller();
        c.target = zombie;
        Method threat = NpcController.class.getDeclaredMethod("threat", float.class);
        threat.setAccessible(true);
        assertTrue((Boolean) threat.invoke(c, 2f));
        g.tick(20);
        assertFalse((Boolean) threat.invoke(c, 2f));
    }
}
