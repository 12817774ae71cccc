// Stand-in for the host (Minecraft 1.21.1): an entity renderer; the base draws the name tag only.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {}

    public void method_3936(T entity, float yaw, float partialTicks, class_4587 stack, class_4597 buffers, int light) {
        if (method_4055(entity)) method_4213(entity, entity.method_5476(), stack, buffers, light, partialTicks);
    }

    public abstract class_2960 method_3931(T entity);

    protected boolean method_4055(T entity) { return false; }

    protected void method_4213(T entity, class_2561 name, class_4587 stack, class_4597 buffers, int light, float partialTicks) {}
}
