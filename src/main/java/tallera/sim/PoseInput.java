/*
 * Bundles per-update values: timing, facing angles, motion, ground and wall data; its Vec3 fields
 * start allocated rather than null.
 */
package tallera.sim;

public final class PoseInput {
    public float dt;
    public float time;
    public float yaw;
    public float pitch;
    public Vec3 velocity = new Vec3();
    public Vec3 position = new Vec3();
    public boolean forceRagdoll;
    public boolean hasGround;
    public float groundZ;
    public boolean hasWall;
    public Vec3 wallPoint = new Vec3();
    public Vec3 wallNormal = new Vec3();
}
