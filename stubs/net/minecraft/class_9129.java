// Stand-in for the host (Minecraft 1.21.1): the play-phase packet buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf buf) {
        super(buf);
    }
}
