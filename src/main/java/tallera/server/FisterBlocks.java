/*
 * Decides which blocks a strike may break and breaks them. eligible tests a single state; sphere
 * and box run it over every cell of a radius or region and collect the positions that pass.
 * allowed and allowedHere apply the config switch, the BLOCK_BREAKING rule and checks that depend
 * on the breaker. breakBlock joins allowed, eligible capped at SERVER_CAP and a 64-unit distance
 * test before breaking.
 */
package tallera.server;

import java.util.ArrayList;
import java.util.List;

import tallera.FisterMod;
import tallera.compat.Mc;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2626;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Block breaking. Server-side: a rejected client prediction is corrected
 * with a block update.
 */
public final class FisterBlocks {

    /**
     * Hardness limits that callers pass in as maxHardness. None is read inside this class, and
     * breakBlock cuts any of them above SERVER_CAP down to it.
     */
    public static final float PUNCH_PER_STRENGTH = 3.0f;
    public static final float CRITICAL_PUNCH = 30.0f;
    public static final float GROUND_HOP = 2.0f;
    public static final float DIVE = 4.0f;
    public static final float AIR_KICK = 2.0f;
    public static final float RAILING = 3.0f;
    public static final float RAILING_MEGA = 10.0f;

    /** Hardness cap applied to every server-side break. */
    public static final float SERVER_CAP = 30.0f;

    private FisterBlocks() {}

    /**
     * Refuses the state when any of its three boolean checks holds, then accepts only a value from
     * method_26214 in [0, maxHardness]. A negative value fails the lower bound, so a negative
     * maxHardness accepts nothing.
     */
    public static boolean eligible(class_1937 level, class_2338 pos, class_2680 state, float maxHardness) {
        if (state.method_26215() || state.method_51176() || state.method_31709()) return false;
        float h = state.method_26214(level, pos);
        return h >= 0.0f && h <= maxHardness;
    }

    public static List<class_2338> sphere(class_1937 level, class_243 c, double r, float maxHardness) {
        List<class_2338> out = new ArrayList<>();
        // Scans a cube of side 2*ceil(r)+1 around the block holding c and keeps cells whose
        // derived point is no farther than r from c. For r = 1.5, ri is 2, so 125 cells are tested
        // and the cube corners are dropped.
        int ri = (int) Math.ceil(r);
        class_2338 base = class_2338.method_49638(c);
        for (int x = -ri; x <= ri; x++)
            for (int y = -ri; y <= ri; y++)
                for (int z = -ri; z <= ri; z++) {
                    class_2338 p = base.method_10069(x, y, z);
                    if (class_243.method_24953(p).method_1022(c) > r) continue;
                    if (eligible(level, p, level.method_8320(p), maxHardness)) out.add(p);
                }
        return out;
    }

    public static List<class_2338> box(class_1937 level, class_238 box, float maxHardness) {
        List<class_2338> out = new ArrayList<>();
        // The upper corner is pulled in by 1e-6 so a face lying exactly on a block boundary does
        // not add the next layer. A box from 0 to 2 covers blocks 0 and 1 only.
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320 - 1e-6, box.field_1325 - 1e-6, box.field_1324 - 1e-6))) {
            if (eligible(level, p, level.method_8320(p), maxHardness))
                out.add(p.method_10062());
        }
        return out;
    }

    /** The hard gates: config kill-switch, per-world gamerule, per-breaker rules. */
    public static boolean allowed(class_3218 level, class_1297 breaker, class_2338 pos) {
        // Both global switches must pass before any per-breaker check.
        if (!FisterMod.config.blockBreaking || !Mc.rule(level, FisterMod.BLOCK_BREAKING)) return false;
        // A player needs method_7294 and the level's method_8505 check for this exact position.
        // Every other breaker, null included, falls through to Mc.mobGriefing.
        if (breaker instanceof class_1657 player) {
            return player.method_7294() && level.method_8505(player, pos);
        }
        return Mc.mobGriefing(level);
    }

    /** Whether this player may break blocks at all, regardless of position. */
    public static boolean allowedHere(class_3222 player) {
        // Uses the same switches and player check as allowed but skips the position test, so true
        // does not promise that any given block can be broken.
        return FisterMod.config.blockBreaking && Mc.rule(Mc.level(player), FisterMod.BLOCK_BREAKING)
                && player.method_7294();
    }

    /** Break one block if the breaker may; otherwise correct the predicting client. */
    public static void breakBlock(class_3218 level, class_1297 breaker, class_2338 pos, float maxHardness, class_3222 predictedBy) {
        class_2680 state = level.method_8320(pos);
        // The requested limit is capped, so a caller asking for 100 still breaks only hardness up
        // to 30. A null breaker skips the distance test.
        boolean ok = allowed(level, breaker, pos)
                && eligible(level, pos, state, Math.min(maxHardness, SERVER_CAP))
                // Only break blocks near the breaker.
                && (breaker == null || breaker.method_19538().method_1022(class_243.method_24953(pos)) < 64.0);
        if (ok) {
            // Drops are suppressed only for a player whose method_7337 is true. Mobs and a null
            // breaker give drops.
            boolean drops = !(breaker instanceof class_1657 p && p.method_7337());
            level.method_30093(pos, drops, breaker, 512);
        } else if (predictedBy != null) {
            // With predictedBy null, a refusal sends nothing.
            predictedBy.field_13987.method_14364(new class_2626(level, pos));
        }
    }
}
