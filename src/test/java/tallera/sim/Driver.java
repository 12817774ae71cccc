package tallera.sim;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a Sim the way a controller does: raw key states go through Buttons, and each fixed
 * 1/60 s step ticks the sim once on flat, supported ground.
 */
final class Driver {
    static final float DT = 1f / 60f;
    final Sim sim = new Sim();
    final Buttons buttons = new Buttons();
    final Environment env = new Environment();
    double now;

    Driver() {
        env.groundSupport = true;
    }

    /** Holds the keys for the given time at yaw 0 and returns the events it produced. */
    List<Event> hold(boolean fist, boolean parry, float pitch, float seconds) {
        int from = sim.events().size();
        for (int i = Math.round(seconds / DT); i > 0; i--) {
            buttons.update(fist, parry, false, now);
            sim.tick(buttons.toInput(0f, pitch, 0f, 0f, true), env);
            now += DT;
        }
        return new ArrayList<>(sim.events().subList(from, sim.events().size()));
    }

    static Event find(List<Event> events, EventType type) {
        return events.stream().filter(e -> e.type == type).findFirst().orElse(null);
    }
}
