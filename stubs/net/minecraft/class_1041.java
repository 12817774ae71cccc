// Stand-in for the host (Minecraft 1.21.1): the game window, 1920x1080 at GUI scale 2.
package net.minecraft;

public class class_1041 {
    public double method_4495() { return 2; }
    public int method_4489() { return 1920; }
    public int method_4506() { return 1080; }
    public int method_4486() { return 960; }
    public int method_4502() { return 540; }
}
