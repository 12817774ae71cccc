// Stand-in for the host (Minecraft 1.21.1): a player, holding only what the mod calls.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    public static final class_1299<class_1657> TYPE =
        class_1299.class_1300.<class_1657>method_5903((t, l) -> null, class_1311.field_6294).method_17687(0.6f, 1.8f).method_27299(32).method_5905("player");
    private final String name;
    private final class_1656 abilities = new class_1656();
    public boolean spectator;

    protected class_1657(class_1937 level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    @Override
    protected class_5132 defaultAttributes() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26868(class_5134.field_23719, 0.1)
            .method_26867(class_5134.field_47761).method_26866();
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) { return 1.62f; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public class_1656 method_31549() { return abilities; }
    public boolean method_7337() { return abilities.field_7477; }
    public boolean method_7325() { return spectator; }
    public boolean method_7294() { return !spectator; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Refuses every source while method_7337 holds or spectator is set; in the game,
        // invulnerable players still take damage that bypasses invulnerability, such as the void.
        return !method_7337() && !spectator && super.method_5643(source, amount);
    }

    public void method_7353(class_2561 message, boolean overlay) {}

    /** A dead player stays until it respawns. */
    @Override
    protected void method_6108() { field_6213++; }
}
