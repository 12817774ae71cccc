/*
 * Drives a bare Sim through Driver on flat ground and checks which event each key combination
 * produces: tap, charged punch, parry, grab and rocket punch. A last case checks that a death
 * reset keeps the event list. Each test gets its own Driver, as JUnit makes a new instance per
 * test.
 */
package tallera.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** One case per move a grounded player reaches by keys alone, and what a death keeps. */
class SimMovesTest {
    private final Driver d = new Driver();

    private static Event punch(List<Event> events) {
        Event e = Driver.find(events, EventType.PunchThrown);
        assertNotNull(e, events.toString());
        return e;
    }

    @Test
    void fistTapThrowsTapPunch() {
        d.hold(true, false, 0f, 0.05f);
        // 0.05 s of fist is three steps, short enough to count as a tap; the 0.1 s release gives
        // the punch time to be thrown.
        assertEquals(Event.PUNCH_TAP, punch(d.hold(false, false, 0f, 0.1f)).kind);
    }

    @Test
    void heldFistThrowsChargedPunchOnRelease() {
        d.hold(true, false, 0f, 0.5f);
        Event e = punch(d.hold(false, false, 0f, 0.1f));
        assertEquals(Event.PUNCH_NORMAL, e.kind);
        // Strength follows the time held, so 0.5 s gives about 0.5, within 0.02 for step rounding.
        assertEquals(0.5f, e.strength, 0.02f);
    }

    @Test
    void parryPressOpensParry() {
        assertNotNull(Driver.find(d.hold(false, true, 0f, 0.05f), EventType.ParryStart));
        assertTrue(d.sim.isParrying());
    }

    @Test
    void fistAndParryTogetherLungeIntoGrab() {
        assertNotNull(Driver.find(d.hold(true, true, 0f, 0.05f), EventType.GrabStart));
        assertTrue(d.sim.isGrabbing());
    }

    @Test
    void fullChargeLookingUpLaunchesRocketPunch() {
        // Pitch 1.2 rad looks well above the horizon, and 1.1 s of charge is past full; the
        // release is a single step, after which upward velocity must already be set.
        d.hold(true, false, 1.2f, 1.1f);
        List<Event> events = d.hold(false, false, 1.2f, Driver.DT);
        assertNotNull(Driver.find(events, EventType.RocketPunchLaunch), events.toString());
        assertEquals(Event.PUNCH_ROCKET, punch(events).kind);
        assertTrue(d.sim.velocity().z > 0f && d.sim.isRocketPunchAscending());
    }

    @Test
    void deathResetKeepsUndrainedEvents() {
        d.sim.markParrySuccessful(Event.PARRY_STANDING);
        List<Event> live = d.sim.events();
        d.env.dead = true;
        d.sim.tick(d.buttons.toInput(0f, 0f, 0f, 0f, true), d.env);
        // The list object is the same after the dead tick and still holds the ParrySuccess queued
        // before it.
        assertSame(live, d.sim.events());
        assertNotNull(Driver.find(live, EventType.ParrySuccess), live.toString());
    }
}
