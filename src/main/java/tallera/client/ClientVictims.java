/*
 * Client-side registry of limp entities keyed by entity id. An entry is created on the first limp
 * set, updated on later ones, removed when limp is false, and wiped by clear.
 */
package tallera.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Client-side state of limp entities, by entity id. */
@Environment(EnvType.CLIENT)
public final class ClientVictims {
    @Environment(EnvType.CLIENT)
    public static final class State {
        public boolean limp, hardKnockdown;
        public long sinceNanos;
        public float spinSign = 1f;
    }

    private static final Map<Integer, State> STATES = new HashMap<>();

    private ClientVictims() {}

    public static State get(int entityId) {
        return STATES.get(entityId);
    }

    public static void set(int entityId, boolean limp, boolean hardKnockdown) {
        if (!limp) {
            STATES.remove(entityId);
            return;
        }
        // computeIfAbsent keeps sinceNanos and spinSign from the first limp call. Repeated calls
        // refresh only the flags, so the elapsed time keeps counting.
        State state = STATES.computeIfAbsent(entityId, ignored -> {
            State created = new State();
            created.sinceNanos = System.nanoTime();
            // Even ids spin +1 and odd ids spin -1. For example, 42 gives 1f, while 7 and -3 give
            // -1f.
            created.spinSign = (entityId & 1) == 0 ? 1f : -1f;
            return created;
        });
        state.limp = true;
        state.hardKnockdown = hardKnockdown;
    }

    public static void clear() {
        STATES.clear();
    }
}
