// Stand-in for the host (Minecraft 1.21.1): a player on the server, moved by its client's moves.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_3218 level, String name) {
        super(level, name);
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override
    protected boolean movesItself() { return false; }
}
