// Stand-in for the host (Minecraft 1.21.1): a living entity's renderer: its model with the hurt
// overlay, then its name tag.
package net.minecraft;

public class class_922<T extends class_1309, M extends class_583> extends class_897<T> {
    protected final M field_4737;

    public class_922(class_5617.class_5618 context, M model) {
        super(context);
        this.field_4737 = model;
    }

    @Override
    public void method_3936(T entity, float yaw, float partialTicks, class_4587 stack, class_4597 buffers, int light) {
        method_4054(entity, yaw, partialTicks, stack, buffers, light);
    }

    public void method_4054(T entity, float yaw, float partialTicks, class_4587 stack, class_4597 buffers, int light) {
        class_4588 out = buffers.getBuffer(class_1921.method_23578(method_3931(entity)));
        field_4737.method_2828(stack, out, light, method_23622(entity, 0), -1);
        super.method_3936(entity, yaw, partialTicks, stack, buffers, light);
    }

    /** The overlay: U from the white flash, V row 3 while hurt or dying, else row 10. */
    public static int method_23622(class_1309 entity, float whiteOverlay) {
        return (int) (whiteOverlay * 15) | (entity.hurtTime > 0 || entity.field_6213 > 0 ? 3 : 10) << 16;
    }

    @Override
    public class_2960 method_3931(T entity) {
        return class_2960.method_60655("minecraft", "textures/entity/" + entity.method_5864().name + ".png");
    }

    @Override
    protected boolean method_4055(T entity) {
        return entity instanceof class_1657 && entity != class_310.method_1551().field_1724;
    }
}
