package tallera.client.body;

import tallera.Units;
import tallera.client.compat.McClient;
import tallera.compat.Mc;
import tallera.sim.Pose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * Draws the fister body of a {@link Pose} with the geometry of {@link BodyModel}.
 *
 * <p>Body data layout: a batch's {@code verts} is a flat list of triangles, 9 floats each (x, y,
 * z of three vertices), in sim units of the avatar frame (x = -right, y = up, z = forward)
 * around the part's pivot. Each triangle is written as a quad whose fourth vertex repeats the
 * third, as FisterFx does, so a triangle makes 4 vertices.</p>
 */
@Environment(EnvType.CLIENT)
public final class BodyRenderer {
    /** Plain white; batches take their colour from the vertices. */
    public static final class_2960 WHITE = Mc.id("tallera", "textures/entity/white.png");

    /** The camera's rotation, copied at each call of setCameraOrientation. */
    static final Quaternionf CAMERA = new Quaternionf();

    private BodyRenderer() {
    }

    /** Drawing options; the defaults draw the whole body. */
    @Environment(EnvType.CLIENT)
    public static final class Options {
    }

    public static void setCameraOrientation(Quaternionf camera) {
        CAMERA.set(camera);
    }

    /** Draws the six parts with the feet at the stack's origin; the stack is left as it was. */
    public static void submit(Pose pose, float yaw, int packedLight, class_4587 stack, class_4597 buffers,
            Options opts) {
        BodyModel model = BodyModel.get();
        class_1921 type = class_1921.method_23578(WHITE);
        stack.method_22903();
        stack.method_46416(0, Units.AVATAR_ORIGIN * Units.S, 0);
        // A growing yaw turns forward (+z) toward -x, the opposite way to a turn about +y; the
        // back-flip turns the top backwards about the avatar origin.
        Quaternionf root = pose.rootOverridesYaw
                ? new Quaternionf().rotationY(-pose.rootRotation.y).rotateX(pose.rootRotation.x)
                        .rotateZ(pose.rootRotation.z)
                : new Quaternionf().rotationY(-yaw);
        stack.method_22907(root.rotateX(-pose.flipAngle));
        stack.method_22905(Units.S, Units.S, Units.S);
        for (int i = 0; i < Pose.PART_COUNT; i++) {
            Pose.PartPose part = pose.parts[i];
            Pose.Tint tint = pose.tints[i];
            float mix = tint.emissive > 0 ? tint.blend : 0;
            stack.method_22903();
            stack.method_46416(part.position.x, part.position.y, part.position.z);
            float[][] m = part.matrix;
            // matrix[row][column]; its columns are the part's axes.
            stack.method_22907(part.hasMatrix
                    ? new Quaternionf().setFromUnnormalized(new Matrix3f(m[0][0], m[1][0], m[2][0],
                            m[0][1], m[1][1], m[2][1], m[0][2], m[1][2], m[2][2]))
                    : new Quaternionf().rotationXYZ(part.rotation.x, part.rotation.y, part.rotation.z));
            stack.method_22905(part.scale, part.scale, part.scale);
            for (BodyModel.Batch b : model.parts.get(i)) {
                if (pose.shirtHidden && b.isShirt())
                    continue;
                float r = b.r + (tint.r - b.r) * mix, g = b.g + (tint.g - b.g) * mix,
                        bl = b.b + (tint.b - b.b) * mix;
                float[] v = b.verts;
                McClient.draw(buffers, stack, type, out -> {
                    for (int t = 0; t + 9 <= v.length; t += 9)
                        for (int j = 0; j < 4; j++) {
                            int o = t + Math.min(j, 2) * 3;
                            out.vertex(v[o], v[o + 1], v[o + 2], r, g, bl, 1f, 0.5f, 0.5f, packedLight);
                        }
                });
            }
            stack.method_22909();
        }
        stack.method_22909();
    }
}
