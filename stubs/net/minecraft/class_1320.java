// Stand-in for the host (Minecraft 1.21.1): an entity attribute, holding only what the mod calls.
package net.minecraft;

public record class_1320(String name, double fallback) {
}
