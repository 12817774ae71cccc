// Stand-in for the host (Minecraft 1.21.1): the overlay texture, 16x16, row 3 the hurt red.
package net.minecraft;

public class class_4608 {
    /** No overlay: u 0, v 10. */
    public static final int field_21444 = 10 << 16;

    private final class_1043 field_21013;

    public class_4608() {
        field_21013 = new class_1043(new class_1011(16, 16, false));
        class_1011 image = field_21013.method_4525();
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                image.method_4305(x, y, y == 3 ? 0xB20000FF : 0x00FFFFFF);
        image.method_22619(0, 0, 0, 0, 0, 16, 16, false, true, false, false);
    }
}
