// Stand-in for the host (Minecraft 1.21.1): the client's own player: it reads the movement keys,
// walks, auto-jumps onto a block it walks into, and shows overlay messages on the HUD.
package net.minecraft;

public class class_746 extends class_742 {
    public final class_744 field_3913 = new class_744();
    private final class_310 client;
    private boolean autoJump;

    public class_746(class_310 client, class_638 level, String name) {
        super(level, name);
        this.client = client;
    }

    @Override
    public void method_5773() {
        field_3913.read(client.field_1690);
        sideways = field_3913.field_3907;
        forward = field_3913.field_3905;
        jumping = field_3913.field_3904 || autoJump;
        autoJump = false;
        super.method_5773();
    }

    /** Whether walking into a block one high jumps onto it. */
    public boolean method_22119() { return client.field_1690.autoJump; }

    @Override
    public void method_5784(class_1313 type, class_243 mv) {
        super.method_5784(type, mv);
        if (field_5976 && method_24828() && (mv.field_1352 != 0 || mv.field_1350 != 0) && method_22119()) autoJump = true;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.overlayMessages.add(message.getString());
    }
}
