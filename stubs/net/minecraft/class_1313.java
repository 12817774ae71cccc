// Stand-in for the host (Minecraft 1.21.1): movement causes, holding only what the mod calls.
package net.minecraft;

public enum class_1313 { field_6308, field_6305 }
