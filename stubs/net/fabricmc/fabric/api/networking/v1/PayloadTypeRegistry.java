// Stand-in for the host (Fabric API): the payload codecs for one direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered!");
    }

    /** Writes a payload with its codec; a payload of an unregistered type is refused. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload, B buf, io.netty.buffer.ByteBuf raw) {
        class_9139<B, class_8710> codec = (class_9139<B, class_8710>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for this direction");
        codec.encode(buf, payload);
        byte[] out = new byte[raw.readableBytes()];
        raw.readBytes(out);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T decode(class_8710.class_9154<?> id, B buf) {
        return (T) ((class_9139<B, ?>) codecs.get(id)).decode(buf);
    }
}
