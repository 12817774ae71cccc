// Stand-in for the host (Minecraft 1.21.1): the server's side of a player's connection. It checks the
// client's moves: too fast a move is refused, a move the server cannot follow is put back, a landing
// deals the fall's damage, and a player floating for 80 ticks is kicked.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public class_3222 field_14140;
    private final MinecraftServer server;
    final class_2535 connection;
    private boolean field_14131;
    private int floatingTicks;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    public class_3222 method_32311() { return field_14140; }

    public void method_14364(class_2596<class_634> packet) {
        if (connection.open()) connection.toClient.add(packet);
    }

    /** Whether this player owns the (integrated) server. */
    public boolean method_19507() { return field_14140.method_5667().equals(server.owner); }

    /** Reads what the client sent since the last tick. */
    public void read() {
        class_2596<class_3244> p;
        while (connection.open() && (p = connection.toServer.poll()) != null) p.method_11054(this);
    }

    public void method_12063(class_2828 move) {
        class_3222 p = field_14140;
        double fromX = p.method_23317(), fromY = p.method_23318(), fromZ = p.method_23321();
        double dx = move.x() - fromX, dy = move.y() - fromY, dz = move.z() - fromZ;
        double asked = dx * dx + dy * dy + dz * dz;
        p.method_36456(move.yaw());
        p.method_36457(move.pitch());
        if (!method_19507() && asked - p.method_18798().method_1027() > 100) {
            teleportBack(fromX, fromY, fromZ);
            return;
        }
        p.method_5784(class_1313.field_6305, new class_243(dx, dy, dz));
        double ex = move.x() - p.method_23317(), ey = move.y() - p.method_23318(), ez = move.z() - p.method_23321();
        if (!field_14140.field_5960 && ex * ex + ey * ey + ez * ez > 0.0625) {
            p.method_5814(fromX, fromY, fromZ);
            teleportBack(fromX, fromY, fromZ);
            return;
        }
        p.method_5814(move.x(), move.y(), move.z());
        p.onGround = move.onGround();
        if (p.onGround) p.landed();
        field_14131 = dy >= -0.03125 && !move.onGround() && !p.method_37908().method_8320(p.method_24515().method_10069(0, -1, 0)).solid();
    }

    private void teleportBack(double x, double y, double z) {
        method_14364(c -> c.client().field_1724.method_5814(x, y, z));
    }

    /** One server tick of this connection. */
    public void method_18784() {
        if (field_14131 && !field_14140.method_29504() && !field_14140.method_31549().field_7479) {
            if (++floatingTicks > 80) disconnect("Flying is not enabled on this server");
        } else {
            floatingTicks = 0;
        }
    }

    public void disconnect(String reason) {
        if (!connection.open()) return;
        connection.closed = reason;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.method_3760().method_14571().remove(field_14140);
        field_14140.method_31472();
    }
}
