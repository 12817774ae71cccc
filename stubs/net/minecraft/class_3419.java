// Stand-in for the host (Minecraft 1.21.1): sound categories, holding only what the mod calls.
package net.minecraft;

public enum class_3419 { field_15250, field_15248 }
