// Stand-in for the host (Minecraft 1.21.1): the player renderer, drawing the player model.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_583> {
    public class_1007(class_5617.class_5618 context) {
        super(context, new class_583(0.6f, 1.8f));
    }

    @Override
    public void method_4054(class_742 player, float yaw, float partialTicks, class_4587 stack, class_4597 buffers, int light) {
        method_4215(player, yaw, partialTicks, stack, buffers, light);
    }

    public void method_4215(class_742 player, float yaw, float partialTicks, class_4587 stack, class_4597 buffers, int light) {
        super.method_4054(player, yaw, partialTicks, stack, buffers, light);
    }

    /**
     * Always the wide default skin in this stub; Minecraft returns each player's own skin texture.
     */
    @Override
    public class_2960 method_3931(class_742 player) {
        return class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
    }

    @Override
    protected void method_4213(class_742 player, class_2561 name, class_4587 stack, class_4597 buffers, int light, float partialTicks) {
        super.method_4213(player, name, stack, buffers, light, partialTicks);
    }
}
