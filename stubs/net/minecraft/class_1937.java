// Stand-in for the host (Minecraft 1.21.1): a world of blocks and entities, holding only what the
// mod calls, with block rays and entity queries.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 {
    /** Blocks set since the world was made; the rest are its flat terrain. */
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    /** The terrain's block at a height: bedrock, then stone up to y = -1, air above. */
    public static class_2680 flat(int y) {
        return (y == -4 ? class_2246.field_9987 : y >= -3 && y < 0 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    protected final List<class_1297> entities = new ArrayList<>();
    private final class_1928 rules;
    private final class_9217 tickManager = new class_9217();
    private final class_8109 damageSources = new class_8109();
    protected long time;

    protected class_1937(class_1928 rules) {
        this.rules = rules;
    }

    public abstract boolean method_8608();

    public int method_31607() { return -64; }
    public long method_8510() { return time; }
    public class_1928 method_8450() { return rules; }
    public class_9217 method_54719() { return tickManager; }
    public class_8109 method_48963() { return damageSources; }
    public boolean method_22340(class_2338 pos) { return true; }
    public void method_8421(class_1297 entity, byte status) {}

    public class_2680 method_8320(class_2338 pos) {
        // Only positions below method_31607 give void air here; Minecraft also gives void air
        // above the world's top height.
        if (pos.method_10264() < method_31607()) return class_2246.field_10243.method_9564();
        class_2680 set = blocks.get(pos);
        return set != null ? set : flat(pos.method_10264());
    }

    /**
     * Flags are ignored, and rewriting the block already there still returns true, where Minecraft
     * returns false for an unchanged state.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < method_31607()) return false;
        blocks.put(pos, state);
        blockChanged(pos);
        return true;
    }

    protected void blockChanged(class_2338 pos) {}

    public Map<class_2338, class_2680> blocks() { return blocks; }

    /** Breaks the block, dropping it unless {@code drop} is false. */
    public boolean method_30093(class_2338 pos, boolean drop, class_1297 breaker, int depth) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        method_8652(pos, class_2246.field_10124.method_9564(), 3);
        broken(pos, state, drop, breaker);
        return true;
    }

    protected void broken(class_2338 pos, class_2680 state, boolean drop, class_1297 breaker) {}

    public boolean method_8649(class_1297 entity) {
        // Adds the entity on every call, even one already present; Minecraft refuses an entity
        // whose UUID is already in the world.
        entities.add(entity);
        return true;
    }

    void onRemoved(class_1297 entity) { entities.remove(entity); }

    public List<class_1297> entities() { return entities; }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** Steps the ray block by block and stops at the first solid block (or liquid, when asked). */
    public class_3965 method_17742(class_3959 ray) {
        // Every block that stops the ray counts as a full cube here; Minecraft tests each block's
        // own shape, so a chest or slab stops rays differently.
        class_243 s = ray.start, d = ray.end.method_1020(ray.start);
        double[] p = {s.field_1352, s.field_1351, s.field_1350}, dir = {d.field_1352, d.field_1351, d.field_1350};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(p[a]);
            step[a] = dir[a] > 0 ? 1 : dir[a] < 0 ? -1 : 0;
            delta[a] = step[a] == 0 ? Double.MAX_VALUE : Math.abs(1 / dir[a]);
            next[a] = step[a] == 0 ? Double.MAX_VALUE : (step[a] > 0 ? cell[a] + 1 - p[a] : p[a] - cell[a]) * delta[a];
        }
        double t = 0;
        int axis = Math.abs(dir[0]) >= Math.abs(dir[1]) ? (Math.abs(dir[0]) >= Math.abs(dir[2]) ? 0 : 2) : (Math.abs(dir[1]) >= Math.abs(dir[2]) ? 1 : 2);
        while (t <= 1) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            class_2680 st = method_8320(pos);
            if (st.solid() || st.method_51176() && ray.fluids == class_3959.class_242.field_1347)
                return new class_3965(s.method_1019(d.method_1021(t)), face(axis, step[axis]), false);
            axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
        }
        return new class_3965(ray.end, face(axis, step[axis]), true);
    }

    /** The face a ray moving along {@code axis} enters a block through. */
    private static class_2350 face(int axis, int step) {
        return switch (axis) {
            case 0 -> step > 0 ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> step > 0 ? class_2350.field_11033 : class_2350.field_11036;
            default -> step > 0 ? class_2350.field_11043 : class_2350.field_11035;
        };
    }
}
