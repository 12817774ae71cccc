// Stand-in for the host (Minecraft 1.21.1): a sound played once at a place.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 event, class_3419 category, float volume, float pitch, class_5819 random, double x, double y, double z) {
        super(event, category, random);
        field_5442 = volume;
        field_5441 = pitch;
        field_5439 = x;
        field_5450 = y;
        field_5449 = z;
    }
}
