// Stand-in for the host (Minecraft 1.21.1): a creative item group, holding only what the mod calls.
package net.minecraft;

public class class_1761 {
}
