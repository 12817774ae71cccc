/*
 * Record of one controller event: its type plus strength, a secondary value, position, direction
 * and two flags. The PUNCH_ and PARRY_ constants both use 0 to 3, so kind is only meaningful
 * together with type. toString prints every field.
 */
package tallera.sim;

/** A recorded event from the controller with its captured fields. */
public final class Event {
    public static final int PUNCH_NORMAL = 0, PUNCH_TAP = 1, PUNCH_CRITICAL_DASH = 2, PUNCH_ROCKET = 3;
    public static final int PARRY_STANDING = 0, PARRY_GROUND = 1, PARRY_SURFACE = 2, PARRY_RAGDOLL_WALL = 3;
    public EventType type;
    public float strength;
    public float value;      // secondary value
    public Vec3 position = new Vec3();
    public Vec3 direction = new Vec3();
    public boolean critical;
    public boolean flag;
    public int kind;         // PUNCH_*, PARRY_*
    @Override public String toString() {
        return type + " s=" + strength + " v=" + value + " flag=" + flag
            + " kind=" + kind + " crit=" + critical + " pos=" + position + " dir=" + direction;
    }
}
