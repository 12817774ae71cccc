// Stand-in for the host (Minecraft 1.21.1): a mob, holding only what the mod calls. A mob with NoAI
// does not move by itself.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private boolean noAi;
    private final class_1408 navigation = new class_1408(this);

    protected class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26868(class_5134.field_23717, 16)
            .method_26867(class_5134.field_23719).method_26867(class_5134.field_47761);
    }

    public void method_5977(boolean noAi) { this.noAi = noAi; }
    public boolean method_5987() { return noAi; }
    public class_1408 method_5942() { return navigation; }
    public void method_5971() {}
    public boolean method_5974(double distanceToClosestPlayer) { return true; }

    /** Saves this mob into {@code tag}. */
    public class_2487 method_5647(class_2487 tag) {
        method_5652(tag);
        return tag;
    }

    public void method_5652(class_2487 tag) {
        if (noAi) tag.method_10556("NoAI", true);
    }

    @Override
    protected boolean movesItself() { return !noAi; }

    /** The range the mob looks for paths in. */
    double followRange() {
        class_1324 r = method_5996(class_5134.field_23717);
        return r != null ? r.method_6194() : 16;
    }
}
