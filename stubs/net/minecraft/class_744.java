// Stand-in for the host (Minecraft 1.21.1): the movement keys' input, holding only what the mod calls.
package net.minecraft;

public class class_744 {
    public float field_3905, field_3907;
    public boolean field_3904;

    public class_241 method_3128() { return new class_241(field_3907, field_3905); }

    /** Reads the movement keys. */
    void read(class_315 options) {
        field_3905 = (options.field_1894.method_1434() ? 1 : 0) - (options.field_1881.method_1434() ? 1 : 0);
        field_3907 = (options.field_1913.method_1434() ? 1 : 0) - (options.field_1849.method_1434() ? 1 : 0);
        field_3904 = options.field_1903.method_1434();
    }
}
