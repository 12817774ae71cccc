// Stand-in for the host (Minecraft 1.21.1): an item, holding only what the mod calls.
package net.minecraft;

public class class_1792 {
    public class_1792(class_1793 settings) {}

    /** Uses the item on the top of a block; false when it does nothing there. */
    public boolean useOnBlock(class_3218 level, class_1657 user, class_2338 pos) { return false; }

    public static class class_1793 {
    }
}
