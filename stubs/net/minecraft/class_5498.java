// Stand-in for the host (Minecraft 1.21.1): camera perspectives, holding only what the mod calls.
package net.minecraft;

public enum class_5498 { field_26664, field_26665, field_26666 }
