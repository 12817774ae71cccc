// Stand-in for the host (Minecraft 1.21.1): a packet buffer over a netty buffer, holding only what
// the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public ByteBuf buf() { return buf; }

    public void method_52964(boolean v) { buf.writeBoolean(v); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public void method_52997(int v) { buf.writeByte(v); }
    public byte readByte() { return buf.readByte(); }
    public void method_52941(float v) { buf.writeFloat(v); }
    public float readFloat() { return buf.readFloat(); }

    public void method_10804(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    public int method_10816() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void method_10813(byte[] bytes) {
        method_10804(bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * Too long a length throws IllegalStateException in this stub, where Minecraft's
     * FriendlyByteBuf throws netty's DecoderException.
     */
    public byte[] method_10803(int max) {
        int n = method_10816();
        if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] out = new byte[n];
        buf.readBytes(out);
        return out;
    }
}
