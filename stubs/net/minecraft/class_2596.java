// Stand-in for the host (Minecraft 1.21.1): a game packet, applied by the side that receives it.
package net.minecraft;

@FunctionalInterface
public interface class_2596<T> {
    void method_11054(T listener);
}
