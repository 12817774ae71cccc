// Stand-in for the host (Minecraft 1.21.1): a tag key, holding only what the mod calls.
package net.minecraft;

public record class_6862<T>(class_2960 id) {
}
