// Stand-in for the host (Fabric API): the payload codecs for one direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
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

    /**
     * Returns nothing in this stub, unlike Fabric API, which returns the type with its codec;
     * registering one id twice throws in both.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered!");
    }

    /** Writes a payload with its codec; a payload of an unregistered type is refused. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public byte[] encode(class_8710 payload) {
        class_9139 codec = codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for this direction");
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new class_9129(raw), payload);
        return ByteBufUtil.getBytes(raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T decode(class_8710.class_9154<?> id, byte[] bytes) {
        return (T) ((class_9139) codecs.get(id)).decode(new class_9129(Unpooled.wrappedBuffer(bytes)));
    }
}
