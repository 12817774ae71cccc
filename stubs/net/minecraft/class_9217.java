// Stand-in for the host (Minecraft 1.21.1): a world's tick rate, holding only what the mod calls.
package net.minecraft;

public class class_9217 {
    private float tickRate = 20;

    public float method_54749() { return 1000f / tickRate; }

    public void setTickRate(float rate) { tickRate = rate; }
}
