// Stand-in for the host (Minecraft 1.21.1): a key mapping. Each key reaches only the one mapping that
// was bound to it last; the host sets its held state and queues its clicks.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> field_1657 = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, class_304> field_1658 = new HashMap<>();
    private final String id;
    private final String category;
    private class_3675.class_306 field_1655;
    private int field_1661;
    private boolean pressed;

    public class_304(String id, class_3675.class_307 type, int code, String category) {
        this.id = id;
        this.category = category;
        this.field_1655 = type.method_1447(code);
        field_1657.put(id, this);
        field_1658.put(field_1655, this);
    }

    /** A click of {@code key}. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 k = field_1658.get(key);
        if (k != null) k.field_1661++;
    }

    /** {@code key} held down or let go. */
    public static void method_1416(class_3675.class_306 key, boolean down) {
        class_304 k = field_1658.get(key);
        if (k != null) k.method_23481(down);
    }

    public static class_304 byId(String id) { return field_1657.get(id); }

    public class_3675.class_306 key() { return field_1655; }

    public void method_23481(boolean down) { pressed = down; }
    public boolean method_1434() { return pressed; }

    /** Takes one queued click. */
    public boolean method_1436() {
        if (field_1661 == 0) return false;
        field_1661--;
        return true;
    }
}
