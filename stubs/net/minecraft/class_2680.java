// Stand-in for the host (Minecraft 1.21.1): a block state, holding only what the mod calls.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26215() { return block.air; }
    public boolean method_51176() { return block.liquid; }
    public boolean method_31709() { return block.blockEntity; }
    public float method_26214(class_1937 level, class_2338 pos) { return block.hardness; }
    public boolean method_27852(class_2248 b) { return block == b; }

    /** Whether entities collide with it: everything but air and liquids is a full block here. */
    public boolean solid() { return !block.air && !block.liquid; }

    @Override
    public String toString() {
        return block.toString();
    }
}
