// Stand-in for the host (Minecraft 1.21.1): a path of block positions, holding only what the mod calls.
package net.minecraft;

import java.util.List;

public class class_11 {
    private final List<class_2338> nodes;

    class_11(List<class_2338> nodes) {
        this.nodes = nodes;
    }

    public int method_38() { return nodes.size(); }
    public class_2338 method_31031(int i) { return nodes.get(i); }
}
