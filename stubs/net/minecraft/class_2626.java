// Stand-in for the host (Minecraft 1.21.1): a block update sent to a client.
package net.minecraft;

public class class_2626 implements class_2596<class_634> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(class_1937 level, class_2338 pos) {
        this.pos = pos;
        this.state = level.method_8320(pos);
    }

    @Override
    public void method_11054(class_634 client) {
        client.world().method_8652(pos, state, 19);
    }
}
