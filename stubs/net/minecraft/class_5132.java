// Stand-in for the host (Minecraft 1.21.1): an entity type's default attributes, holding only what
// the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    /** Defaults by entity type, as registered. */
    public static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    final Map<class_1320, Double> bases;

    class_5132(Map<class_1320, Double> bases) {
        this.bases = bases;
    }

    /** Fresh attribute values for a new entity of {@code type}; a type with none cannot spawn. */
    static Map<class_1320, class_1324> create(class_1299<?> type, class_5132 fallback) {
        class_5132 defaults = DEFAULTS.getOrDefault(type, fallback);
        if (defaults == null) throw new IllegalStateException("No attributes registered for " + type.name);
        Map<class_1320, class_1324> out = new HashMap<>();
        defaults.bases.forEach((a, v) -> out.put(a, new class_1324(v)));
        return out;
    }

    public static final class class_5133 {
        private final Map<class_1320, Double> bases = new LinkedHashMap<>();

        public class_5133 method_26868(class_1320 attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        public class_5133 method_26867(class_1320 attribute) {
            return method_26868(attribute, attribute.fallback());
        }

        public class_5132 method_26866() {
            return new class_5132(new LinkedHashMap<>(bases));
        }
    }
}
