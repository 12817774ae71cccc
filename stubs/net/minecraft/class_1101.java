// Stand-in for the host (Minecraft 1.21.1): a sound that updates itself every tick until it is done.
package net.minecraft;

public abstract class class_1101 extends class_1102 {
    private boolean done;

    protected class_1101(class_3414 event, class_3419 category, class_5819 random) {
        super(event, category, random);
    }

    public abstract void method_16896();

    public boolean method_4785() { return false; }

    public boolean method_4793() { return done; }

    protected final void method_24876() {
        done = true;
        field_5446 = false;
    }
}
