// Stand-in for the host (Minecraft 1.21.1): a spawn egg, which spawns its entity type on a block.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<? extends class_1308> type;

    public class_1826(class_1299<? extends class_1308> type, int primary, int secondary, class_1793 settings) {
        super(settings);
        this.type = type;
    }

    @Override
    public boolean useOnBlock(class_3218 level, class_1657 user, class_2338 pos) {
        class_1308 mob = type.method_5883(level);
        mob.method_5814(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5);
        mob.method_36456(user != null ? user.method_36454() + 180 : 0);
        return level.method_8649(mob);
    }
}
