// Stand-in for the host (Minecraft 1.21.1): a world's game rules, holding only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1928 {
    /** Every registered rule with its default. */
    public static final Map<String, class_4313<?>> KEYS = new LinkedHashMap<>();
    public static final class_4313<class_4310> field_19388 = register("mobGriefing", class_5198.field_24095, new class_4314<class_4310>(true));

    private final Map<String, Boolean> values = new HashMap<>();

    /**
     * Only boolean rules can be made here, since a rule type holds just a boolean default;
     * Minecraft also has integer rules.
     */
    public static <T extends class_4315<T>> class_4313<T> register(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category, type.initial);
        if (KEYS.putIfAbsent(name, key) != null) throw new IllegalStateException("duplicate game rule " + name);
        return key;
    }

    public boolean method_8355(class_4313<class_4310> key) {
        return values.getOrDefault(key.name, key.initial);
    }

    /** Sets a rule by name; false for an unknown rule. */
    public boolean set(String name, boolean value) {
        if (!KEYS.containsKey(name)) return false;
        values.put(name, value);
        return true;
    }

    public enum class_5198 { field_24095, field_24100 }

    public static final class class_4313<T extends class_4315<T>> {
        final String name;
        final class_5198 category;
        final boolean initial;

        class_4313(String name, class_5198 category, boolean initial) {
            this.name = name;
            this.category = category;
            this.initial = initial;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public abstract static class class_4315<T extends class_4315<T>> {
    }

    public static final class class_4310 extends class_4315<class_4310> {
    }

    /** A rule type with its default. */
    public static final class class_4314<T extends class_4315<T>> {
        final boolean initial;

        public class_4314(boolean initial) {
            this.initial = initial;
        }
    }
}
