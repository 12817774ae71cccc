// Stand-in for the host (Fabric API): client-side payload receivers and sending.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** Sends over the client's connection; refused when not connected. */
    public static void send(class_8710 payload) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        send(handler, payload);
    }

    public static void send(class_634 handler, class_8710 payload) {
        byte[] bytes = PayloadTypeRegistry.playC2S().encode(payload);
        class_8710.class_9154<?> id = payload.method_56479();
        handler.send((class_3244 server) -> ServerPlayNetworking.receive(server, id, bytes));
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_634 handler, class_8710.class_9154<?> id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(id, bytes);
        PlayPayloadHandler<class_8710> receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        // The receiver runs at once in the caller, whereas Fabric API runs play payload handlers
        // on the client thread.
        if (receiver != null) receiver.receive(payload, () -> handler.client().field_1724);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Only the player is offered here; Fabric API's context also gives the client and a response
     * sender.
     */
    @FunctionalInterface
    public interface Context {
        class_746 player();
    }
}
