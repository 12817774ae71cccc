// Stand-in for the host (Minecraft 1.21.1): the marker of hostile monsters.
package net.minecraft;

public interface class_1569 {
}
