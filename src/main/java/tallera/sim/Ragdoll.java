package tallera.sim;

/**
 * A small verlet ragdoll: points joined by distance constraints, pulled along with a
 * centre, colliding with an optional ground plane and an optional wall.
 *
 * <p>Frame time is capped at 0.1 s per call and split into fixed sub-steps.
 */
public final class Ragdoll {
    // Point indices.
    public static final int PELVIS = 0;
    public static final int NECK = 1;
    public static final int HEAD_TOP = 2;
    public static final int SHOULDER_L = 3;
    public static final int SHOULDER_R = 4;
    public static final int HAND_L = 5;
    public static final int HAND_R = 6;
    public static final int HIP_L = 7;
    public static final int HIP_R = 8;
    public static final int FOOT_L = 9;
    public static final int FOOT_R = 10;
    public static final int POINT_COUNT = 11;

    private static final float STEP = 1f / 120f;
    private static final int ITERATIONS = 6;
    private static final float POINT_RADIUS = 0.18f;
    private static final float TORSO_RADIUS = 0.25f;

    /** Rest pose: Y is up, Z is forward. */
    private static final float[][] REST = {
        {0f, 0f, 0f},          // pelvis
        {0f, 1.0f, 0f},        // neck
        {0f, 1.6f, 0f},        // head top
        {-0.7f, 1.0f, 0f},     // shoulder L
        {0.7f, 1.0f, 0f},      // shoulder R
        {-0.7f, 0f, 0f},       // hand L
        {0.7f, 0f, 0f},        // hand R
        {-0.25f, 0f, 0f},      // hip L
        {0.25f, 0f, 0f},       // hip R
        {-0.25f, -1f, 0f},     // foot L
        {0.25f, -1f, 0f}       // foot R
    };

    /**
     * Computes link lengths from REST once, at class load, so each rigid link keeps its rest-pose
     * spacing.
     */
    private static float restDistance(int a, int b) {
        float dx = REST[a][0] - REST[b][0], dy = REST[a][1] - REST[b][1], dz = REST[a][2] - REST[b][2];
        return FMath.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * When minimumOnly is true the link only pushes its points apart while they are closer than
     * rest, and never pulls them together.
     */
    private record Link(int a, int b, float rest, boolean minimumOnly) {
    }

    private static final Link[] LINKS = {
        new Link(PELVIS, NECK, restDistance(PELVIS, NECK), false),
        new Link(NECK, SHOULDER_L, restDistance(NECK, SHOULDER_L), false),
        new Link(NECK, SHOULDER_R, restDistance(NECK, SHOULDER_R), false),
        new Link(SHOULDER_L, SHOULDER_R, restDistance(SHOULDER_L, SHOULDER_R), false),
        new Link(PELVIS, HIP_L, restDistance(PELVIS, HIP_L), false),
        new Link(PELVIS, HIP_R, restDistance(PELVIS, HIP_R), false),
        new Link(HIP_L, HIP_R, restDistance(HIP_L, HIP_R), false),
        // Torso diagonals keep the slab from racking as impacts twist it.
        new Link(SHOULDER_L, HIP_L, restDistance(SHOULDER_L, HIP_L), false),
        new Link(SHOULDER_R, HIP_R, restDistance(SHOULDER_R, HIP_R), false),
        new Link(SHOULDER_L, HIP_R, restDistance(SHOULDER_L, HIP_R), false),
        new Link(SHOULDER_R, HIP_L, restDistance(SHOULDER_R, HIP_L), false),
        // Braces that keep the torso rigid.
        new Link(PELVIS, SHOULDER_L, restDistance(PELVIS, SHOULDER_L), false),
        new Link(PELVIS, SHOULDER_R, restDistance(PELVIS, SHOULDER_R), false),
        new Link(NECK, HIP_L, restDistance(NECK, HIP_L), false),
        new Link(NECK, HIP_R, restDistance(NECK, HIP_R), false),
        new Link(NECK, HEAD_TOP, restDistance(NECK, HEAD_TOP), false),
        new Link(SHOULDER_L, HAND_L, 1.0f, false),
        new Link(SHOULDER_R, HAND_R, 1.0f, false),
        new Link(HIP_L, FOOT_L, 1.0f, false),
        new Link(HIP_R, FOOT_R, 1.0f, false),
        // Minimum distances: the head keeps clear of the shoulders and the pelvis.
        new Link(HEAD_TOP, SHOULDER_L, 0.62f, true),
        new Link(HEAD_TOP, SHOULDER_R, 0.62f, true),
        new Link(HEAD_TOP, PELVIS, 1.45f, true),
        // Hands keep clear of the opposite shoulder and the neck; feet keep clear of the neck.
        new Link(HAND_L, SHOULDER_R, 0.95f, true),
        new Link(HAND_R, SHOULDER_L, 0.95f, true),
        new Link(HAND_L, NECK, 0.75f, true),
        new Link(HAND_R, NECK, 0.75f, true),
        new Link(FOOT_L, NECK, 1.75f, true),
        new Link(FOOT_R, NECK, 1.75f, true),
        // Feet keep apart and clear of the opposite hip.
        new Link(FOOT_L, FOOT_R, 0.4f, true),
        new Link(FOOT_L, HIP_R, 0.85f, true),
        new Link(FOOT_R, HIP_L, 0.85f, true)
    };

    /** Environment the ragdoll follows and collides with. */
    public static final class Surroundings {
        public Vec3 centre = new Vec3();
        public boolean airborne = true;          // when false, the pull toward the centre ignores height
        public boolean hasGround;
        public float groundZ;
        public boolean hasWall;
        public Vec3 wallPoint = new Vec3();
        public Vec3 wallNormal = new Vec3();     // unit vector the wall pushes away along
        public float gravity = K.DEFAULT_GRAVITY;
    }

    private final Vec3[] pos = new Vec3[POINT_COUNT];
    private final Vec3[] prev = new Vec3[POINT_COUNT];
    private boolean active;
    private Vec3 lastCentre = new Vec3();
    private float accumulator;

    public Ragdoll() {
        for (int i = 0; i < POINT_COUNT; i++) {
            pos[i] = new Vec3();
            prev[i] = new Vec3();
        }
    }

    /**
     * Places the points in the rest pose around the centre, facing yaw, and gives them the
     * given velocity plus a tumble along the direction of travel.
     */
    public void start(Vec3 centre, float yaw, Vec3 velocity) {
        Vec3 fwd = FMath.yawForward(yaw);
        Vec3 right = FMath.yawRight(yaw);
        // REST height goes onto world z, since world z is up here (gravity and the ground act on
        // z). The whole pose starts 0.2 above the centre.
        Vec3 base = new Vec3(centre.x, centre.y, centre.z + 0.2f);
        float speed = velocity.length();
        // Tumble grows with speed and is capped at 9, e.g. speed 0 gives 2.5, speed 10 gives 5.0,
        // and speed 26 or more gives 9.
        float tumble = Math.min(9.0f, 2.5f + speed * 0.25f);
        // Below 0.1 speed the direction is too noisy to normalise, so facing is used instead.
        Vec3 travelDir = speed > 0.1f ? velocity.mul(1f / speed) : fwd;
        for (int i = 0; i < POINT_COUNT; i++) {
            float[] r = REST[i];
            pos[i] = new Vec3(base.x - right.x * r[0] + fwd.x * r[2],
                    base.y - right.y * r[0] + fwd.y * r[2],
                    base.z + r[1]);
            // Tumble scales with height relative to mid-torso, so top and bottom move in opposite directions.
            float above = r[1] - 0.5f;
            // Example: with tumble 5, the head top (1.6 - 0.5 = 1.1) gets +5.5 along travel and
            // the feet (-1.5) get -7.5, so the body rotates.
            Vec3 spin = new Vec3(travelDir.x * tumble * above, travelDir.y * tumble * above, 0f);
            Vec3 vel = velocity.add(spin);
            // Verlet stores velocity as the gap between pos and prev per STEP, so prev is placed
            // one step back along vel.
            prev[i] = pos[i].sub(vel.mul(STEP)); // start with exactly that velocity
        }
        lastCentre = centre.copy();
        accumulator = 0f;
        active = true;
    }

    public void stop() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the live internal vector, which the simulation overwrites or mutates each sub-step.
     */
    public Vec3 position(int point) {
        return pos[point];
    }

    /** Advances by dt (capped at 0.1 s) in fixed sub-steps. */
    public void step(float dt, Surroundings s) {
        if (!active) {
            return;
        }
        // With the cap, one call runs at most 12 sub-steps. The leftover time stays in the
        // accumulator, e.g. dt 0.02 runs 2 steps and keeps about 0.0033 s.
        accumulator += Math.min(dt, 0.1f);
        int steps = (int) (accumulator / STEP);
        if (steps <= 0) {
            return;
        }
        accumulator -= steps * STEP;
        // Updated only when at least one sub-step runs.
        lastCentre = s.centre.copy();
        for (int n = 0; n < steps; n++) {
            subStep(STEP, s);
        }
    }

    private void subStep(float dt, Surroundings s) {
        // 1) Verlet integration with a small damping so bodies settle instead of buzzing.
        float damp = Math.max(0f, 1f - 0.1f * dt);
        for (int i = 0; i < POINT_COUNT; i++) {
            Vec3 vel = pos[i].sub(prev[i]).mul(damp);
            prev[i] = pos[i].copy();
            // Gravity is added as displacement, so it is scaled by dt squared, not dt.
            vel.z += s.gravity * dt * dt;
            pos[i].addLocal(vel);
        }
        // 2) Pull every point toward the centre so the body is carried along with it.
        Vec3 here = pos[PELVIS].add(pos[NECK]).mul(0.5f);
        // The midpoint of pelvis and neck stands for the body's location.
        Vec3 shift = s.centre.sub(here);
        if (!s.airborne) {
            shift.z = 0f; // not airborne: pull horizontally only
        }
        // Each sub-step closes 12% of the gap. Moving prev by the same amount means the pull adds
        // no velocity.
        Vec3 followOffset = shift.mul(0.12f);
        for (int i = 0; i < POINT_COUNT; i++) {
            pos[i].addLocal(followOffset);
            prev[i].addLocal(followOffset);
        }
        // 3) Constraint relaxation with collisions folded in each iteration.
        boolean[] grounded = new boolean[POINT_COUNT];
        for (int iter = 0; iter < ITERATIONS; iter++) {
            for (Link link : LINKS) {
                Vec3 delta = pos[link.b].sub(pos[link.a]);
                float len = delta.length();
                // Coincident points have no direction to push along, and dividing by len would
                // blow up.
                if (len < 1.0e-5f) {
                    continue;
                }
                if (link.minimumOnly && len >= link.rest) {
                    continue;
                }
                float diff = (len - link.rest) / len;
                // Torso points move less than limb points.
                float wa = isTorsoPoint(link.a) ? 1f : 3f;
                float wb = isTorsoPoint(link.b) ? 1f : 3f;
                float sum = wa + wb;
                pos[link.a].addLocal(delta.mul(diff * wa / sum));
                pos[link.b] = pos[link.b].sub(delta.mul(diff * wb / sum));
            }
            // Collisions run inside every iteration, so a constraint cannot leave a point inside
            // the ground or the wall for long.
            for (int i = 0; i < POINT_COUNT; i++) {
                float radius = isTorsoPoint(i) ? TORSO_RADIUS : POINT_RADIUS;
                if (s.hasGround) {
                    float floor = s.groundZ + radius;
                    if (pos[i].z < floor) {
                        pos[i].z = floor;
                        // Stays set for the rest of the sub-step even if a later iteration lifts
                        // the point off the ground.
                        grounded[i] = true;
                    }
                }
                if (s.hasWall) {
                    float dn = pos[i].sub(s.wallPoint).dot(s.wallNormal) - radius;
                    if (dn < 0f) {
                        pos[i] = pos[i].sub(s.wallNormal.mul(dn));
                        // Bounce: reflect the implicit velocity off the wall.
                        Vec3 v = pos[i].sub(prev[i]);
                        float vn = v.dot(s.wallNormal);
                        if (vn < 0f) {
                            // Taking away 1.1 times the normal part leaves -0.1 of it, so the
                            // point leaves the wall at 10% of its approach speed. Points already
                            // moving away are left alone.
                            prev[i] = pos[i].sub(v.sub(s.wallNormal.mul(vn * 1.1f)));
                        }
                    }
                }
            }
        }
        // 4) Grounded points bleed their implicit velocity (friction + almost no bounce)
        //    so arrivals settle onto the floor and stop.
        float floorFriction = 0.3f * Math.abs(s.gravity) * dt * dt;
        for (int i = 0; i < POINT_COUNT; i++) {
            if (!grounded[i]) {
                continue;
            }
            Vec3 v = pos[i].sub(prev[i]);
            if (v.z < 0f) {
                // Downward motion turns into a 10% upward rebound.
                v.z *= -0.1f;
            }
            float horiz = FMath.hypot(v.x, v.y);
            // Horizontal speed drops by a fixed amount and stops at zero rather than reversing.
            float keep = horiz > 1.0e-6f ? Math.max(0f, horiz - floorFriction) / horiz : 0f;
            prev[i] = new Vec3(pos[i].x - v.x * keep, pos[i].y - v.y * keep, pos[i].z - v.z);
        }
    }

    /**
     * Hands, feet and head top are limb points: lighter in constraints and using the smaller
     * collision radius.
     */
    private static boolean isTorsoPoint(int point) {
        return point == PELVIS || point == NECK || point == SHOULDER_L || point == SHOULDER_R
                || point == HIP_L || point == HIP_R;
    }
}
