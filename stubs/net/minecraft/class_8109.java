// Stand-in for the host (Minecraft 1.21.1): a world's damage sources, holding only what the mod calls.
package net.minecraft;

import java.util.Set;

public class class_8109 {
    public class_1282 method_48802(class_1657 player) { return new class_1282("player", Set.of(), player); }
    public class_1282 method_48812(class_1309 mob) { return new class_1282("mob", Set.of(), mob); }
    public class_1282 method_48830() { return new class_1282("generic", Set.of(), null); }
    public class_1282 method_48828() { return new class_1282("fly_into_wall", Set.of(), null); }
    public class_1282 method_48819(class_1297 source, class_1297 attacker) { return new class_1282("explosion", Set.of(), attacker); }
    public class_1282 method_48827() { return new class_1282("fall", Set.of(class_8103.field_42250), null); }
}
