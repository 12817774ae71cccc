// Stand-in for the host (Minecraft 1.21.1): a registry of values by id, holding only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        if (registry.byId.putIfAbsent(key.id(), value) != null)
            throw new IllegalStateException("duplicate registration " + key.id());
        registry.ids.put(value, key.id());
        return value;
    }

    public T method_10223(class_2960 id) { return byId.get(id); }

    public class_2960 method_10221(T value) { return ids.get(value); }
}
