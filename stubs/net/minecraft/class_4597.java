// Stand-in for the host (Minecraft 1.21.1): the buffer source, one recording consumer per render type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4597 {
    private final Map<class_1921, class_4588> buffers = new HashMap<>();

    public class_4588 getBuffer(class_1921 type) {
        return buffers.computeIfAbsent(type, t -> new class_4588());
    }

    /** How many vertices were written with this render type. */
    public int vertices(class_1921 type) {
        class_4588 b = buffers.get(type);
        return b == null ? 0 : b.vertices.size();
    }

    /** How many vertices were written in all. */
    public int total() {
        int n = 0;
        for (class_4588 b : buffers.values())
            n += b.vertices.size();
        return n;
    }
}
