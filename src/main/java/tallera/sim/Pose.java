/*
 * Describes one body pose as six per-part transforms and tints plus whole-body flags, indexed by
 * the int part constants. The constructor fills every slot of both arrays, so no entry is null
 * unless a caller overwrites it.
 */
package tallera.sim;

public final class Pose {
    public static final int TORSO = 0;
    public static final int HEAD = 1;
    public static final int LEFT_ARM = 2;
    public static final int RIGHT_ARM = 3;
    public static final int LEFT_LEG = 4;
    public static final int RIGHT_LEG = 5;
    public static final int PART_COUNT = 6;

    /**
     * Order must follow the index constants, TORSO at 0 through RIGHT_LEG at 5, and its length
     * must stay PART_COUNT so PART_NAMES[i] names parts[i].
     */
    public static final String[] PART_NAMES = {
        "torso", "head", "leftArm", "rightArm", "leftLeg", "rightLeg"
    };

    public static final class PartPose {
        public Vec3 position = new Vec3();
        public Vec3 rotation = new Vec3();
        public float scale = 1f;
        public boolean hasMatrix;
        /**
         * Always allocated as 3×3 zeros whether or not hasMatrix is set, so the flag, not a null
         * check, tells whether it holds data.
         */
        public final float[][] matrix = new float[3][3];
    }

    public static final class Tint {
        public float r;
        public float g;
        public float b;
        public float emissive;
        public float blend = 1f;

        public Tint() {
        }

        public Tint(float r, float g, float b, float emissive) {
            // Fills blend with 1, the same value the no-argument constructor leaves.
            this(r, g, b, emissive, 1f);
        }

        public Tint(float r, float g, float b, float emissive, float blend) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.emissive = emissive;
            this.blend = blend;
        }

        public Tint copy() {
            // New object with all five fields copied, so edits to the copy leave this tint
            // unchanged.
            return new Tint(r, g, b, emissive, blend);
        }
    }

    public final PartPose[] parts = new PartPose[PART_COUNT];
    public final Tint[] tints = new Tint[PART_COUNT];
    public Vec3 rootRotation = new Vec3();
    public boolean rootOverridesYaw;
    public float flipAngle;
    public boolean shirtHidden;

    public Pose() {
        for (int i = 0; i < PART_COUNT; i++) {
            parts[i] = new PartPose();
            tints[i] = new Tint();
        }
    }
}
