// Stand-in for the host (Minecraft 1.21.1): entity dimensions, holding only what the mod calls.
package net.minecraft;

public record class_4048(float width, float height) {
}
