// Stand-in for the host (Minecraft 1.21.1): a damage source, holding only what the mod calls.
package net.minecraft;

import java.util.Set;

public class class_1282 {
    private final String type;
    private final Set<class_6862<String>> tags;
    private final class_1297 attacker;

    class_1282(String type, Set<class_6862<String>> tags, class_1297 attacker) {
        this.type = type;
        this.tags = tags;
        this.attacker = attacker;
    }

    public String type() { return type; }
    public class_1297 method_5529() { return attacker; }
    public boolean method_48789(class_6862<String> tag) { return tags.contains(tag); }

    @Override
    public String toString() {
        return type + (attacker != null ? " by " + attacker : "");
    }
}
