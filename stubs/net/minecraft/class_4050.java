// Stand-in for the host (Minecraft 1.21.1): entity poses, holding only what the mod calls.
package net.minecraft;

public enum class_4050 { field_18076 }
