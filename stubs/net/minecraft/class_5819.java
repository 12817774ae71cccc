// Stand-in for the host (Minecraft 1.21.1): the game's random source, holding only what the mod calls.
package net.minecraft;

public interface class_5819 {
    float method_43057();

    static class_5819 method_43047() {
        java.util.Random r = new java.util.Random();
        return r::nextFloat;
    }
}
