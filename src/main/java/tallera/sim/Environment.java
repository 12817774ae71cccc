/*
 * Holds one frame's position, ground and contact data, gravity and host state for the controller.
 * copy calls copy on each vector rather than sharing the references, so changing one snapshot's
 * vectors leaves the other's untouched.
 */
package tallera.sim;

/** Frozen per-frame snapshot of world queries the controller reads. */
public final class Environment {
    public Vec3 position = new Vec3();
    public boolean groundSupport;
    /**
     * Starts as the unit +Z vector until a ground query fills it.
     */
    public Vec3 groundNormal = new Vec3(0, 0, 1);
    public float groundClearance;
    public boolean contact;
    public Vec3 contactNormal = new Vec3();
    public Vec3 contactPoint = new Vec3();
    public float gravity = K.DEFAULT_GRAVITY;
    public boolean hostLimp;
    public boolean dead;

    public Environment copy() {
        Environment e = new Environment();
        e.position = position.copy();
        e.groundSupport = groundSupport;
        e.groundNormal = groundNormal.copy();
        e.groundClearance = groundClearance;
        e.contact = contact;
        e.contactNormal = contactNormal.copy();
        e.contactPoint = contactPoint.copy();
        e.gravity = gravity;
        e.hostLimp = hostLimp;
        e.dead = dead;
        return e;
    }
}
