// Stand-in for the host (Minecraft 1.21.1): the damage type tags, holding only what the mod calls.
package net.minecraft;

public final class class_8103 {
    /** Falls. */
    public static final class_6862<String> field_42250 = new class_6862<>(class_2960.method_60655("minecraft", "is_fall"));

    private class_8103() {}
}
