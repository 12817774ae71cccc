// Stand-in for the host (Minecraft 1.21.1): a sound to play, with its place, volume and pitch.
package net.minecraft;

public abstract class class_1102 {
    protected final class_3414 event;
    protected boolean field_5446;
    protected int field_5451;
    protected double field_5439, field_5450, field_5449;
    protected float field_5442 = 1, field_5441 = 1;

    protected class_1102(class_3414 event, class_3419 category, class_5819 random) {
        this.event = event;
    }

    public class_2960 method_4775() { return event.id(); }

    @Override
    public String toString() {
        return String.format("%s at (%.1f, %.1f, %.1f) volume %.2f", event.id(), field_5439, field_5450, field_5449, field_5442);
    }
}
