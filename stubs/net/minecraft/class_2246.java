// Stand-in for the host (Minecraft 1.21.1): the blocks, holding what the mod and the example world use.
package net.minecraft;

import java.util.Map;

public final class class_2246 {
    /**
     * These blocks are made directly and put in no registry in this stub, unlike Minecraft, where
     * each block is registered under its id.
     */
    public static final class_2248 field_10124 = new class_2248("air", 0f, true, false, false);
    public static final class_2248 field_10243 = new class_2248("void_air", 0f, true, false, false);
    public static final class_2248 field_10340 = new class_2248("stone", 1.5f, false, false, false);
    public static final class_2248 field_10566 = new class_2248("dirt", 0.5f, false, false, false);
    public static final class_2248 field_10161 = new class_2248("oak_planks", 2f, false, false, false);
    public static final class_2248 field_10540 = new class_2248("obsidian", 50f, false, false, false);
    public static final class_2248 field_9987 = new class_2248("bedrock", -1f, false, false, false);
    public static final class_2248 field_10382 = new class_2248("water", 100f, false, true, false);
    public static final class_2248 field_10034 = new class_2248("chest", 2.5f, false, false, true);

    /** The blocks by name, for the example's commands. */
    public static final Map<String, class_2248> BY_NAME = Map.of("stone", field_10340, "dirt", field_10566,
        "oak_planks", field_10161, "obsidian", field_10540, "bedrock", field_9987, "water", field_10382,
        "chest", field_10034, "air", field_10124);

    private class_2246() {}
}
