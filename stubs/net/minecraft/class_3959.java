// Stand-in for the host (Minecraft 1.21.1): what a ray is cast with, holding only what the mod calls.
package net.minecraft;

public class class_3959 {
    final class_243 start, end;
    final class_242 fluids;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluids, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.fluids = fluids;
    }

    /** Block shapes: every solid block is a full cube here, so all three are the same. */
    public enum class_3960 { field_17558, field_17559, field_23142 }

    public enum class_242 { field_1348, field_1347 }
}
