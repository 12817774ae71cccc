/*
 * Declares two shared render-state keys, one for a Pose and one for a Float yaw, named by fixed
 * string ids.
 */
package tallera.client;

import tallera.sim.Pose;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public final class FisterRenderKeys {

    private FisterRenderKeys() {}

    public static final RenderStateDataKey<Pose> POSE = RenderStateDataKey.create(() -> "tallera:pose");
    public static final RenderStateDataKey<Float> YAW = RenderStateDataKey.create(() -> "tallera:yaw");
}
