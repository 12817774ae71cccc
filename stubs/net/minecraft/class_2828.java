// Stand-in for the host (Minecraft 1.21.1): a player's move sent to the server.
package net.minecraft;

public record class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround) {
}
