// Stand-in for the host (Minecraft 1.21.1): the entity attributes, holding only what the mod calls.
package net.minecraft;

public final class class_5134 {
    public static final class_1320 field_23716 = new class_1320("max_health", 20);
    public static final class_1320 field_23717 = new class_1320("follow_range", 32);
    public static final class_1320 field_23719 = new class_1320("movement_speed", 0.7);
    public static final class_1320 field_47761 = new class_1320("step_height", 0.6);

    private class_5134() {}
}
