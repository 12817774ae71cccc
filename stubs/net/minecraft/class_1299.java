// Stand-in for the host (Minecraft 1.21.1): an entity type, holding only what the mod calls.
package net.minecraft;

/**
 * This stub keeps only the factory, group, size, tracking range and name. Its create always calls
 * the factory, unlike Minecraft's, which returns null when the type's feature flags are not
 * enabled in the world.
 */
public class class_1299<T extends class_1297> {
    final class_4049<T> factory;
    final class_1311 group;
    final float width, height;
    final int trackingRange;
    final String name;

    class_1299(class_4049<T> factory, class_1311 group, float width, float height, int trackingRange, String name) {
        this.factory = factory;
        this.group = group;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.name = name;
    }

    /** A new entity of this type in {@code level}. */
    public T method_5883(class_1937 level) { return factory.create(this, level); }

    /** Tracking range in blocks. */
    public int trackingBlocks() { return trackingRange * 16; }

    String translationKey() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "entity.minecraft." + name : "entity." + id.namespace() + "." + id.path();
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 group;
        private float width = 0.6f, height = 1.8f;
        private int range = 5;

        private class_1300(class_4049<T> factory, class_1311 group) {
            this.factory = factory;
            this.group = group;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory, group);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            this.range = range;
            return this;
        }

        public class_1299<T> method_5905(String name) {
            return new class_1299<>(factory, group, width, height, range, name);
        }
    }
}
