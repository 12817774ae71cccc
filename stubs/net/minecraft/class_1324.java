// Stand-in for the host (Minecraft 1.21.1): an attribute's value on one entity, holding only what
// the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final double base;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    class_1324(double base) {
        this.base = base;
    }

    public double method_6201() { return base; }

    /** The base plus every added value. */
    public double method_6194() {
        return base + modifiers.values().stream().mapToDouble(class_1322::value).sum();
    }

    public boolean method_6196(class_2960 id) { return modifiers.containsKey(id); }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void method_6200(class_2960 id) { modifiers.remove(id); }
}
