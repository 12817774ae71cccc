// Stand-in for the host (Minecraft 1.21.1): a player as a client sees it.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 level, String name) {
        super(level, name);
    }
}
