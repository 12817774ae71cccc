// Stand-in for the host (Minecraft 1.21.1): a mob's path finder: a breadth-first search over cells
// it can stand in (two free blocks over a solid one), stepping up one block or dropping up to three.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1408 {
    private static final int MAX_NODES = 4000;
    private final class_1308 mob;

    class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** A path to within {@code distance} blocks of the target, or towards the nearest cell to it. */
    public class_11 method_6349(class_1297 target, int distance) {
        class_1937 level = mob.method_37908();
        class_2338 start = mob.method_24515(), goal = target.method_24515();
        double range = mob.followRange();
        Map<class_2338, class_2338> from = new HashMap<>();
        ArrayDeque<class_2338> open = new ArrayDeque<>();
        from.put(start, start);
        open.add(start);
        class_2338 best = start;
        while (!open.isEmpty() && from.size() < MAX_NODES) {
            class_2338 c = open.poll();
            if (dist(c, goal) < dist(best, goal)) best = c;
            if (dist(c, goal) <= distance) break;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                for (int dy = 1; dy >= -3; dy--) {
                    class_2338 n = c.method_10069(d[0], dy, d[1]);
                    if (!standable(level, n) || dy > 0 && level.method_8320(c.method_10069(0, 2, 0)).solid()) continue;
                    if (dist(n, start) <= range && from.putIfAbsent(n, c) == null) open.add(n);
                    break;
                }
        }
        if (best.equals(start)) return null;
        List<class_2338> nodes = new ArrayList<>();
        for (class_2338 c = best; !c.equals(start); c = from.get(c)) nodes.add(c);
        nodes.add(start);
        Collections.reverse(nodes);
        return new class_11(nodes);
    }

    private static boolean standable(class_1937 level, class_2338 p) {
        return !level.method_8320(p).solid() && !level.method_8320(p.method_10069(0, 1, 0)).solid()
            && level.method_8320(p.method_10069(0, -1, 0)).solid();
    }

    private static double dist(class_2338 a, class_2338 b) {
        return class_243.method_24954(a).method_1022(class_243.method_24954(b));
    }
}
