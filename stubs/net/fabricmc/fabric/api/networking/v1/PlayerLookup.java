// Stand-in for the host (Fabric API): which server players see an entity or a place.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** The players tracking {@code entity}; a player does not track itself. */
    public static Collection<class_3222> tracking(class_1297 entity) {
        return entity.method_37908() instanceof class_3218 level ? level.trackers(entity) : List.of();
    }

    public static Collection<class_3222> around(class_3218 level, class_243 pos, double radius) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : level.players())
            if (p.method_19538().method_1025(pos) <= radius * radius) out.add(p);
        return out;
    }
}
