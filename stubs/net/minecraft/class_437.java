// Stand-in for the host (Minecraft 1.21.1): a screen (chat, inventory, ...) open over the game.
package net.minecraft;

public class class_437 {
}
