// Stand-in for the host (Minecraft 1.21.1): a dynamic texture holding one image.
package net.minecraft;

public class class_1043 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }
}
