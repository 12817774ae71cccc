// Stand-in for the host (Fabric API): server-side payload receivers and sending.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2596;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_8710;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Encodes the payload now; the client decodes and handles it when it reads its connection. */
    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.method_14364(new Sent(payload.method_56479(), PayloadTypeRegistry.playS2C().encode(payload)));
    }

    /** A payload on its way to a client, as its codec wrote it. */
    public record Sent(class_8710.class_9154<?> id, byte[] bytes) implements class_2596<class_634> {
        @Override
        public void method_11054(class_634 client) { ClientPlayNetworking.receive(client, id, bytes); }
    }

    /** Decodes a payload from a client and hands it to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3244 handler, class_8710.class_9154<?> id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(id, bytes);
        PlayPayloadHandler<class_8710> receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (receiver != null) receiver.receive(payload, () -> handler.field_14140);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
