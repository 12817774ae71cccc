/*
 * Turns raw key states into an Input and tells quick taps from holds. update must run each frame
 * before toInput. It tracks fist press and release edges, counts quick unmodified taps in
 * tapPunchSeq, and marks railing intent when a short tap is followed within 0.35 s by another
 * press. toInput latches a grab when fist and parry are held together; that latch suppresses
 * charging and parrying until the fist is released.
 */
package tallera.sim;

/** Tap-vs-hold edge tracking for raw button state. */
public final class Buttons {
    public static final float QUICK_TAP_MAX_HOLD = 0.15f;
    public static final float RAILING_TAP_MAX_HOLD = 0.22f;
    public static final float RAILING_SECOND_PRESS_WINDOW = 0.35f;

    public boolean fistDown, parryDown, grabKeyDown;
    public boolean comboGrabLatched;
    public double fistPressTime;
    public double lastTapReleaseTime = -10;
    public boolean railingIntent;
    public int tapPunchSeq;

    /** Edge processing for raw key state. */
    public void update(boolean fist, boolean parry, boolean grab, double now) {
        if (fist != fistDown) {
            fistDown = fist;
            if (fist) {
                fistPressTime = now;
                // Example: a tap released at 1.00 and a press at 1.30 gives 0.30 ≤ 0.35, so intent
                // is set; the default of -10 keeps this false.
                railingIntent = (now - lastTapReleaseTime) <= RAILING_SECOND_PRESS_WINDOW;
            } else {
                double held = now - fistPressTime;
                boolean isQuickTap = held < QUICK_TAP_MAX_HOLD;
                if (isQuickTap && !parryDown && !grabKeyDown && !comboGrabLatched) {
                    tapPunchSeq++;
                }
                // A release that ended a railing press, or one held over 0.22 s, resets the time
                // to -10 so it cannot start another chain.
                lastTapReleaseTime = (held <= RAILING_TAP_MAX_HOLD && !railingIntent) ? now : -10;
                railingIntent = false;
                comboGrabLatched = false;
            }
        }
        parryDown = parry;
        grabKeyDown = grab;
    }

    /** Builds an Input from the current button state. */
    public Input toInput(float yaw, float pitch, float moveX, float moveY, boolean allowInput) {
        Input in = new Input();
        in.yaw = yaw; in.pitch = pitch;
        // The tap counter is passed on even when input is disallowed.
        in.tapPunchSeq = tapPunchSeq;
        if (!allowInput) return in;
        in.moveX = moveX; in.moveY = moveY;
        if (fistDown && parryDown) comboGrabLatched = true;
        in.grabbing = grabKeyDown || comboGrabLatched;
        in.charging = fistDown && !comboGrabLatched;
        in.parrying = parryDown && !comboGrabLatched;
        in.railingChargeIntent = railingIntent && in.charging;
        return in;
    }
}
