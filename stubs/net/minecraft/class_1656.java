// Stand-in for the host (Minecraft 1.21.1): a player's abilities, holding only what the mod calls.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
    public boolean field_7477;
}
