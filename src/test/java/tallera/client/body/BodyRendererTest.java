/*
 * Draws a John Fister NPC once with his full body and once with the shirt hidden, and checks the
 * renderer emits exactly the vertex count the body data predicts for each. The NPC's look comes
 * from a RemoteFister entry registered under its entity id, which is removed, and the game closed,
 * in finally.
 */
package tallera.client.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.Game;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tallera.FisterMod;
import tallera.client.FisterClientState;
import tallera.client.FisterNpcRenderer;
import tallera.client.RemoteFister;
import tallera.npc.FisterNpc;

class BodyRendererTest {
    /** Vertices the body data makes: four for each triangle of every batch of every part. */
    private static int bodyVertices(boolean withShirt) {
        int n = 0;
        // verts holds nine floats per triangle and each triangle is emitted as four vertices, so a
        // batch of 18 floats adds 2 triangles, 8 vertices.
        for (var part : BodyModel.get().parts)
            for (BodyModel.Batch b : part)
                if (withShirt || !b.isShirt()) n += b.verts.length / 9 * 4;
        return n;
    }

    private static int draw(FisterNpcRenderer renderer, FisterNpc npc) {
        FisterClientState.frame++;
        class_4587 stack = new class_4587();
        class_4587.class_4665 top = stack.method_23760();
        class_4597 buffers = new class_4597();
        renderer.method_3936(npc, 0, 0.5f, stack, buffers, 0xF000F0);
        // The same top entry before and after shows the renderer popped every pose it pushed.
        assertSame(top, stack.method_23760(), "pose stack left balanced");
        return buffers.vertices(class_1921.method_23578(BodyRenderer.WHITE));
    }

    @Test
    void johnFisterDrawsAllSixPartsAndFewerWithTheShirtHidden(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir.resolve("config"));
        FisterNpc npc = FisterMod.NPC.method_5883(game.mc.field_1687);
        npc.method_5814(2.5, 0, 2.5);
        RemoteFister remote = new RemoteFister();
        FisterClientState.remote.put(npc.method_5628(), remote);
        try {
            FisterNpcRenderer renderer = new FisterNpcRenderer(new class_5617.class_5618());
            assertEquals(6, BodyModel.get().parts.size());
            assertEquals(bodyVertices(true), draw(renderer, npc));
            remote.state.flags |= 4096; // parrying: the pose hides the shirt
            // This count must equal the total without shirt batches and, below, be strictly less
            // than the full one, so the case fails if the model has no shirt batches at all.
            int shirtless = draw(renderer, npc);
            assertEquals(bodyVertices(false), shirtless);
            assertTrue(shirtless < bodyVertices(true));
        } finally {
            FisterClientState.remote.remove(npc.method_5628());
            game.close();
        }
    }
}
