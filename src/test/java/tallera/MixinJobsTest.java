/*
 * Runs each job the mod does through a mixin inside a loaded game and checks its effect: travel
 * handing the player to the sim, the server's move check, saving a limp mob, drawing the fister
 * body and tinting limp mobs. game() builds the fresh game every case starts from, and fister()
 * adds one tick with the toggle key held so mode is on. Each @Test names its static method to
 * GameLoader.run.
 */
package tallera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.Game;
import host.boot.GameLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2487;
import net.minecraft.class_2828;
import net.minecraft.class_2960;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import org.junit.jupiter.api.Test;
import tallera.client.FisterClientState;
import tallera.client.body.BodyRenderer;
import tallera.server.FisterServer;
import tallera.server.FisterWorld;
import tallera.sim.Vec3;

/** Each job the mod does through a mixin, run as the stand-in loader loads the game. */
public class MixinJobsTest {
    /** A new game with fister mode off, which otherwise lasts across games as it does across servers. */
    public static Game game() throws Exception {
        // Fister mode is kept in FisterClientState across games, so a leftover local fister is
        // switched off first, or a case meant to start out of mode would start in it.
        if (FisterClientState.local != null) tallera.client.FisterClient.setEnabled(false);
        return Game.start(Path.of("target/test-config"));
    }

    public static Game fister() throws Exception {
        Game g = game();
        g.key("key.tallera.toggle", true);
        g.tick(1);
        g.key("key.tallera.toggle", false);
        return g;
    }

    @Test
    void travelTicksTheLocalFisterOnly() throws Throwable { GameLoader.run(getClass(), "travel"); }

    static void travel() throws Exception {
        Game g = game();
        g.look(90, 0);
        g.key("key.forward", true);
        g.tick(10);
        g.key("key.forward", false);
        // Ten ticks of forward at look yaw 90 must carry method_23317 below -1 while mode is off,
        // showing the game's own travel still runs for a non-fister.
        assertTrue(g.player.method_23317() < -1, "vanilla travel walks a non-fister");
        g.key("key.tallera.toggle", true);
        g.tick(3);
        assertEquals("Fister mode on", g.mc.field_1705.overlayMessages.get(0));
        // Units.simYaw(90) is the look yaw in the sim's convention; finding it on the server's
        // snapshot shows the local fister was ticked and his state sent.
        assertEquals(Units.simYaw(90), FisterServer.snapshot(g.serverPlayer).yaw, 1e-4, "the fister's state reached the server");
    }

    @Test
    void moveCheckLetsOnlyFistersMoveFast() throws Throwable { GameLoader.run(getClass(), "moveCheck"); }

    static void moveCheck() throws Exception {
        Game g = game();
        var handler = g.serverPlayer.field_13987;
        // The same move to 20.5 is submitted twice: out of mode the player stays at 0.5, and once
        // FisterServer.setMode is on the same request is accepted.
        handler.method_12063(new class_2828(20.5, 0, 0.5, 0, 0, true));
        assertEquals(0.5, g.serverPlayer.method_23317(), 1e-9);
        FisterServer.setMode(g.serverPlayer, true);
        handler.method_12063(new class_2828(20.5, 0, 0.5, 0, 0, true));
        assertEquals(20.5, g.serverPlayer.method_23317(), 1e-9);
    }

    @Test
    void limpMobIsSavedWithItsOwnNoAi() throws Throwable { GameLoader.run(getClass(), "save"); }

    static void save() throws Exception {
        Game g = game();
        var zombie = g.zombie(3.5, 0, 0.5);
        FisterWorld.launch(g.serverPlayer, zombie, new Vec3(0, 0, 10), 0, 2);
        // The launched zombie reports method_5987 as true, yet its saved compound has no NoAI key,
        // so the limp state is not written into the mob's own flag.
        assertTrue(zombie.method_5987());
        assertFalse(zombie.method_5647(new class_2487()).method_10545("NoAI"));
    }

    @Test
    void playerRendererDrawsTheFisterBody() throws Throwable { GameLoader.run(getClass(), "render"); }

    static void render() throws Exception {
        Game g = game();
        g.mc.field_1690.method_31043(class_5498.field_26665);
        class_1921 model = class_1921.method_23578(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
        g.tick(1);
        // A plain game must first draw vertices with the steve skin layer, so the zero count in
        // fister mode shows the body replaced the model rather than the check passing on an empty
        // buffer.
        assertTrue(g.mc.field_1769.lastBuffers.vertices(model) > 0);
        g = fister();
        g.tick(1);
        class_4597 drawn = g.mc.field_1769.lastBuffers;
        assertEquals(0, drawn.vertices(model));
        assertTrue(drawn.vertices(class_1921.method_23578(BodyRenderer.WHITE)) > 0);
    }

    @Test
    void limpMobsAreTintedButKeepTheHurtRow() throws Throwable { GameLoader.run(getClass(), "tint"); }

    static void tint() throws Exception {
        Game g = game();
        var zombie = g.zombie(0.5, 0, 4.5);
        g.mc.field_1690.method_31043(class_5498.field_26665);
        class_1921 skin = class_1921.method_23578(class_2960.method_60655("minecraft", "textures/entity/zombie.png"));
        FisterWorld.launch(g.serverPlayer, zombie, new Vec3(), 0, 5);
        g.tick(2);
        // While limp the row reads 5; after one hit and a tick it reads 3, so the hurt row still
        // wins over the tint.
        assertEquals(5, overlayRow(g, skin));
        zombie.method_5643(g.world.method_48963().method_48830(), 1);
        g.tick(1);
        assertEquals(3, overlayRow(g, skin));
    }

    /**
     * Reads the first vertex drawn with the given layer and keeps the upper 16 bits of its element
     * 7; asserting a nonzero count first keeps get(0) from failing on an empty buffer.
     */
    private static int overlayRow(Game g, class_1921 type) {
        var buffers = g.mc.field_1769.lastBuffers;
        assertNotEquals(0, buffers.vertices(type));
        return (int) buffers.getBuffer(type).vertices.get(0)[7] >>> 16;
    }
}
