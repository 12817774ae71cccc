/*
 * Checks that a SimSnapshot written to a ByteBuffer and read back answers every SimView query as
 * the live Sim does, across states that Driver steps the Sim through, parrying among them. It also
 * checks that Brain acts on a visible, grounded target two units away, whatever roll it is given.
 */
package tallera.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class SnapshotAndBrainTest {

    /** Every SimView answer, and the aim, survive write then read. */
    private static void assertRoundTrip(Sim sim) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(SimSnapshot.BYTES);
        SimSnapshot.of(sim, 0.3f, -0.2f).write(b);
        // The buffer holds exactly SimSnapshot.BYTES, so a longer write throws and a shorter one
        // leaves bytes remaining.
        assertFalse(b.hasRemaining());
        SimSnapshot r = SimSnapshot.read(b.flip());
        assertEquals(0.3f, r.yaw);
        assertEquals(-0.2f, r.pitch);
        // Every public SimView method is called on both sides with no arguments; String.valueOf
        // lets any return type, null included, be compared.
        for (Method m : SimView.class.getMethods()) {
            assertEquals(String.valueOf(m.invoke(sim)), String.valueOf(m.invoke(r)), m.getName());
        }
    }

    @Test
    void snapshotKeepsViewState() throws Exception {
        Driver d = new Driver();
        d.hold(true, false, 1.2f, 0.5f);
        assertRoundTrip(d.sim);
        d.hold(true, false, 1.2f, 0.6f);
        d.hold(false, false, 1.2f, Driver.DT);
        assertRoundTrip(d.sim);
        d.hold(false, true, 0f, 0.05f);
        assertTrue(d.sim.isParrying());
        assertRoundTrip(d.sim);
    }

    @Test
    void brainAnswersTargetInReach() {
        for (double roll : new double[] {0.1, 0.5, 0.8, 0.95}) {
            Brain.Context c = new Brain.Context();
            c.hasTarget = c.visible = c.grounded = true;
            c.dist = c.horiz = 2f;
            Brain.Output o = new Brain(() -> roll).think(0, c);
            assertTrue(o.fist || o.parry || o.grab || o.moveX != 0 || o.moveY != 0, "roll " + roll);
        }
    }
}
