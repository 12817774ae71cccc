// Stand-in for the host (Minecraft 1.21.1): the registry keys, holding only what the mod calls.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.root("entity_type");
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.root("item");
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.root("item_group");

    private class_7924() {}
}
