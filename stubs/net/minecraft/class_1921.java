// Stand-in for the host (Minecraft 1.21.1): a render type, equal when made by the same factory for the same texture.
package net.minecraft;

public record class_1921(String factory, class_2960 texture) {
    public static class_1921 method_42600(class_2960 texture) {
        return new class_1921("method_42600", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("method_23578", texture);
    }
}
