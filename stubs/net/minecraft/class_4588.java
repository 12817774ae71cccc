// Stand-in for the host (Minecraft 1.21.1): the vertex consumer, recording what is written.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
    /** One entry per vertex: x, y, z (transformed by the matrix given), r, g, b, a, overlay. */
    public final List<float[]> vertices = new ArrayList<>();

    public class_4588 method_22918(Matrix4f m, float x, float y, float z) {
        Vector3f p = m.transformPosition(new Vector3f(x, y, z));
        vertices.add(new float[] {p.x, p.y, p.z, 1, 1, 1, 1, 0});
        return this;
    }

    public class_4588 method_22915(float r, float g, float b, float a) {
        float[] v = vertices.get(vertices.size() - 1);
        v[3] = r;
        v[4] = g;
        v[5] = b;
        v[6] = a;
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        vertices.get(vertices.size() - 1)[7] = overlay;
        return this;
    }

    public class_4588 method_22916(int light) {
        return this;
    }

    public class_4588 method_23763(Matrix3f normalMatrix, float x, float y, float z) {
        return this;
    }

    public void method_1344() {
    }
}
