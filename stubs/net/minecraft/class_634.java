// Stand-in for the host (Minecraft 1.21.1): the client's side of its connection. It applies what the
// server sent, including the copies of the entities the player tracks.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_634 implements PacketSender {
    private final class_310 client;
    private final class_2535 connection;
    private final class_638 world;

    public class_634(class_310 client, class_2535 connection, class_638 world) {
        this.client = client;
        this.connection = connection;
        this.world = world;
    }

    public class_310 client() { return client; }
    public class_638 world() { return world; }
    public class_2535 connection() { return connection; }

    public void send(class_2596<class_3244> packet) {
        if (connection.open()) connection.toServer.add(packet);
    }

    @Override
    public void sendPacket(class_8710 payload) { ClientPlayNetworking.send(this, payload); }

    /** Applies what the server sent since the last tick. */
    public void read() {
        class_2596<class_634> p;
        while ((p = connection.toClient.poll()) != null) p.method_11054(this);
    }

    void forget(int id) {
        class_1297 e = world.method_8469(id);
        if (e != null && e != client.field_1724) e.method_5650(class_1297.class_5529.field_26999);
    }

    /** A packet that makes or moves the client's copy of {@code e} to where it stands now. */
    static class_2596<class_634> mirror(class_1297 e) {
        int id = e.method_5628();
        class_1299<?> type = e.method_5864();
        double x = e.x, y = e.y, z = e.z;
        float yaw = e.yaw, pitch = e.pitch, body = e instanceof class_1309 l ? l.field_6283 : 0;
        float health = e instanceof class_1309 l ? l.method_6032() : 0;
        int hurt = e instanceof class_1309 l ? l.hurtTime : 0;
        class_243 v = e.method_18798();
        boolean ground = e.onGround;
        return c -> {
            class_1297 m = c.world.method_8469(id);
            if (m == null) {
                m = type.method_5883(c.world);
                if (m == null) return;
                m.method_5838(id);
                m.method_5814(x, y, z);
                m.method_36456(yaw);
                c.world.method_8649(m);
            }
            m.prevX = m.x;
            m.prevY = m.y;
            m.prevZ = m.z;
            m.prevYaw = m.yaw;
            m.prevPitch = m.pitch;
            m.method_5814(x, y, z);
            m.yaw = yaw;
            m.pitch = pitch;
            m.onGround = ground;
            m.method_18799(v);
            if (m instanceof class_1309 l) {
                l.field_6283 = body;
                l.method_6033(health);
                l.hurtTime = hurt;
            }
        };
    }
}
