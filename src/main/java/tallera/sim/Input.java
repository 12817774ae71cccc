/*
 * One tick of control: movement, look angles, held action flags and a running tap count. copy
 * duplicates every field.
 */
package tallera.sim;

public final class Input {
    public float moveX, moveY;          // camera-relative stick
    public float yaw, pitch;            // camera look (rad)
    public boolean charging, railingChargeIntent, parrying, grabbing;
    /**
     * Buttons raises this by one for each quick tap, so it grows rather than toggling.
     */
    public int tapPunchSeq;

    public Input copy() {
        Input i = new Input();
        i.moveX = moveX; i.moveY = moveY; i.yaw = yaw; i.pitch = pitch;
        i.charging = charging; i.railingChargeIntent = railingChargeIntent;
        i.parrying = parrying; i.grabbing = grabbing; i.tapPunchSeq = tapPunchSeq;
        return i;
    }
}
