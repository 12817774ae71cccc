/*
 * Declares the mod's network payloads and the helpers that build their ids, codecs and server
 * receivers. Each payload record pairs static encode and decode methods with a TYPE from
 * payloadType and a CODEC from codec, and returns that TYPE from method_56479. register must run
 * before any payload is sent or received. It binds Mode, State and Actions for client-to-server
 * and State, SelfEvent, Victim and Fx for server-to-client, so State travels both ways. Action is
 * not a payload; it travels only inside Actions.
 */
package tallera.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import tallera.compat.Mc;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class Net {
    /**
     * A marker type that bounds the generic helpers, so only these records pass through them.
     */
    public interface Payload extends class_8710 {
    }

    public interface Encoder<T> {
        void encode(class_2540 buf, T value);
    }

    public interface Decoder<T> {
        T decode(class_2540 buf);
    }

    private Net() {
    }

    /**
     * Every payload id shares the "tallera" namespace, so each path must be unique across
     * types.
     */
    private static class_2960 ident(String path) {
        return Mc.id("tallera", path);
    }

    public static <T extends Payload> class_8710.class_9154<T> payloadType(String path) {
        // Each call creates a new type object; every record calls this once, for its static TYPE.
        return new class_8710.class_9154<>(ident(path));
    }

    public static <T extends Payload> class_9139<class_9129, T> codec(
            Encoder<T> encode,
            Decoder<T> decode
    ) {
        // The method references adapt Encoder and Decoder to method_56437. Because encode takes a
        // class_2540 but the codec is typed on class_9129, this compiles only because class_9129
        // is a subtype of class_2540.
        return class_9139.method_56437(encode::encode, decode::decode);
    }

    public static <T extends Payload> void onServer(
            class_8710.class_9154<T> type,
            BiConsumer<T, class_3222> handler
    ) {
        // The lambda keeps only the payload and ctx.player() from Fabric's context, so handlers
        // never see the rest of it.
        ServerPlayNetworking.registerGlobalReceiver(type,
            (payload, ctx) -> handler.accept(payload, ctx.player()));
    }

    public static void register() {
        PayloadTypeRegistry<class_9129> toServer =
            PayloadTypeRegistry.playC2S();
        PayloadTypeRegistry<class_9129> toClient =
            PayloadTypeRegistry.playS2C();

        // A type needs its codec registered in the direction it travels; State appears in both
        // blocks so either side can send it.
        toServer.register(Mode.TYPE, Mode.CODEC);
        toServer.register(State.TYPE, State.CODEC);
        toServer.register(Actions.TYPE, Actions.CODEC);

        toClient.register(State.TYPE, State.CODEC);
        toClient.register(SelfEvent.TYPE, SelfEvent.CODEC);
        toClient.register(Victim.TYPE, Victim.CODEC);
        toClient.register(Fx.TYPE, Fx.CODEC);
    }

    public record Mode(boolean on) implements Payload {
        /**
         * One boolean, written and then read back in the same position.
         */
        static void encode(class_2540 b, Mode v) {
            b.method_52964(v.on);
        }

        static Mode decode(class_2540 b) {
            return new Mode(b.readBoolean());
        }

        public static final class_8710.class_9154<Mode> TYPE = Net.payloadType("mode");
        public static final class_9139<class_9129, Mode> CODEC =
            Net.codec(Mode::encode, Mode::decode);

        /**
         * The value returned here must be the TYPE registered with this record's codec, so every
         * record returns its own static TYPE.
         */
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record State(int entityId, byte[] snapshot) implements Payload {
        static void encode(class_2540 b, State v) {
            // entityId comes first on the wire, then snapshot, and decode reads them in that same
            // order, passing 512 to method_10803.
            b.method_10804(v.entityId);
            b.method_10813(v.snapshot);
        }

        static State decode(class_2540 b) {
            return new State(b.method_10816(), b.method_10803(512));
        }

        public static final class_8710.class_9154<State> TYPE = Net.payloadType("state");
        public static final class_9139<class_9129, State> CODEC =
            Net.codec(State::encode, State::decode);

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Carries a type, an entity and five float slots, a to e. type takes one of the constants
     * below.
     */
    public record Action(int type, int entity, float a, float b, float c, float d, float e) {
        public static final int LAUNCH = 1;
        public static final int PUSH = 2;
        public static final int KILL_LAUNCH = 3;
        public static final int DAMAGE = 4;
        public static final int STAGGER = 5;
        public static final int GRAB = 6;
        public static final int HOLD = 7;
        public static final int RELEASE = 8;
        public static final int SELF_DAMAGE = 9;
        public static final int SELF_KILL = 10;
        public static final int PARRIED = 11;
        public static final int FX = 12;
        public static final int SOUND = 13;
        public static final int ANIM = 14;
        public static final int BREAK = 15;

        static void write(class_2540 b, Action v) {
            // type is read back with readByte, so only values from -128 to 127 survive the round
            // trip: 200 would come back as -56. The constants 1 to 15 all fit.
            b.method_52997(v.type);
            b.method_10804(v.entity);
            b.method_52941(v.a);
            b.method_52941(v.b);
            b.method_52941(v.c);
            b.method_52941(v.d);
            b.method_52941(v.e);
        }

        static Action read(class_2540 b) {
            // Reads type, entity and a to e in exactly the order write emits them; a change to one
            // method must be mirrored in the other.
            return new Action(b.readByte(), b.method_10816(),
                b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat());
        }
    }

    public record Actions(List<Action> actions) implements Payload {
        static void encode(class_2540 b, Actions v) {
            // The count goes first and is followed by each action in list order.
            b.method_10804(v.actions.size());
            for (Action a : v.actions) Action.write(b, a);
        }

        static Actions decode(class_2540 b) {
            // Decode clamps the count to 256, so a sender declaring 1000 entries yields only 256
            // reads. A negative count passes through min unchanged and makes the ArrayList
            // constructor throw IllegalArgumentException.
            int n = Math.min(256, b.method_10816());
            List<Action> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(Action.read(b));
            return new Actions(list);
        }

        public static final class_8710.class_9154<Actions> TYPE = Net.payloadType("actions");
        public static final class_9139<class_9129, Actions> CODEC =
            Net.codec(Actions::encode, Actions::decode);

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record SelfEvent(int kind, float a, float b, float c, float d, float e)
        implements Payload {
        public static final int LAUNCH = 1;
        public static final int PARRY_SUCCESS = 2;
        public static final int HIT = 3;
        public static final int PUSH = 4;
        public static final int GRABBED = 5;
        public static final int KILLED = 6;
        public static final int BREAKING = 7;

        /**
         * kind is narrowed to a byte the same way as Action.type, followed by the five floats.
         */
        static void encode(class_2540 b, SelfEvent v) {
            b.method_52997(v.kind);
            b.method_52941(v.a);
            b.method_52941(v.b);
            b.method_52941(v.c);
            b.method_52941(v.d);
            b.method_52941(v.e);
        }

        static SelfEvent decode(class_2540 b) {
            return new SelfEvent(b.readByte(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.readFloat());
        }

        public static final class_8710.class_9154<SelfEvent> TYPE = Net.payloadType("self_event");
        public static final class_9139<class_9129, SelfEvent> CODEC =
            Net.codec(SelfEvent::encode, SelfEvent::decode);

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record Victim(int entityId, boolean limp, boolean hardKnockdown) implements Payload {
        /**
         * The id comes first, then the two flags, read back in the same order.
         */
        static void encode(class_2540 b, Victim v) {
            b.method_10804(v.entityId);
            b.method_52964(v.limp);
            b.method_52964(v.hardKnockdown);
        }

        static Victim decode(class_2540 b) {
            return new Victim(b.method_10816(), b.readBoolean(), b.readBoolean());
        }

        public static final class_8710.class_9154<Victim> TYPE = Net.payloadType("victim");
        public static final class_9139<class_9129, Victim> CODEC =
            Net.codec(Victim::encode, Victim::decode);

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record Fx(int kind, int id, float x, float y, float z, float p, float q, int sourceEntity)
        implements Payload {
        static void encode(class_2540 b, Fx v) {
            // The layout is kind as a byte, then id, five floats and sourceEntity last, and decode
            // must follow the same order.
            b.method_52997(v.kind);
            b.method_10804(v.id);
            b.method_52941(v.x);
            b.method_52941(v.y);
            b.method_52941(v.z);
            b.method_52941(v.p);
            b.method_52941(v.q);
            b.method_10804(v.sourceEntity);
        }

        static Fx decode(class_2540 b) {
            return new Fx(b.readByte(), b.method_10816(), b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.method_10816());
        }

        public static final class_8710.class_9154<Fx> TYPE = Net.payloadType("fx");
        public static final class_9139<class_9129, Fx> CODEC =
            Net.codec(Fx::encode, Fx::decode);

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
