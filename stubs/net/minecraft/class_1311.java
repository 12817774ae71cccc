// Stand-in for the host (Minecraft 1.21.1): spawn groups, holding only what the mod calls.
package net.minecraft;

public enum class_1311 { field_6302, field_6294 }
