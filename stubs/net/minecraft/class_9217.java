// Stand-in for the host (Minecraft 1.21.1): a world's tick rate, holding only what the mod calls.
package net.minecraft;

public class class_9217 {
    public float method_54749() { return 50; }
}
