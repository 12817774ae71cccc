// Stand-in for the host (Minecraft 1.21.1): a block type with one state, holding only what the mod calls.
package net.minecraft;

public class class_2248 {
    final String name;
    final float hardness;
    final boolean air, liquid, blockEntity;
    private final class_2680 state = new class_2680(this);

    class_2248(String name, float hardness, boolean air, boolean liquid, boolean blockEntity) {
        this.name = name;
        this.hardness = hardness;
        this.air = air;
        this.liquid = liquid;
        this.blockEntity = blockEntity;
    }

    public class_2680 method_9564() { return state; }

    @Override
    public String toString() {
        return name;
    }
}
