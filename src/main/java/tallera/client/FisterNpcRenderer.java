/*
 * Draws the fister NPC through the fister body rig when FisterClientState has a pose for it. It
 * passes this frame's camera rotation and the entity's sim-based yaw to BodyRenderer, then runs
 * the base entity rendering.
 */
package tallera.client;

import tallera.client.body.BodyRenderer;
import tallera.npc.FisterNpc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Draws the fister NPC with the fister body rig.
 */
@Environment(EnvType.CLIENT)
public final class FisterNpcRenderer extends class_897<FisterNpc> {

    /**
     * One options object is shared by every NPC draw.
     */
    private static final BodyRenderer.Options OPTS = new BodyRenderer.Options();

    public FisterNpcRenderer(class_5617.class_5618 context) {
        super(context);
        // Set in the constructor, so it applies to every NPC this renderer draws.
        field_4673 = 0.5f; // shadow radius
    }

    @Override
    public void method_3936(FisterNpc entity, float yaw, float partialTicks,
                            class_4587 poseStack, class_4597 buffers, int light) {
        tallera.sim.Pose pose = FisterClientState.poseFor(entity, partialTicks);
        // With no pose, only the base rendering runs.
        if (pose != null) {
            // Hand this frame's camera rotation to the body renderer.
            BodyRenderer.setCameraOrientation(
                    net.minecraft.class_310.method_1551().field_1773
                            .method_19418().method_23767());
            // The body faces yawFor's yaw rather than the yaw argument, which remote fisters take
            // from their sim heading.
            BodyRenderer.submit(pose, FisterClientState.yawFor(entity, partialTicks),
                    light, poseStack, buffers, OPTS);
        }
        // Runs whether or not the rig was drawn.
        super.method_3936(entity, yaw, partialTicks, poseStack, buffers, light);
    }

    @Override
    public net.minecraft.class_2960 method_3931(FisterNpc entity) {
        // Every NPC gets the body renderer's WHITE texture.
        return BodyRenderer.WHITE;
    }
}
