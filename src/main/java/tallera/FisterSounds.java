/*
 * Fixed ordered list of the mod's sound names, where each name's position serves as its numeric
 * id.
 */
package tallera;

import java.util.List;

/** The mod's 21 sound names; a sound's id is its index in this list. */
public final class FisterSounds {
    public static final List<String> NAMES = List.of(
        "punch",
        "crack",
        "reload",
        "parry_success",
        "grab_lunge",
        "criticalhit",
        "groundpoundscream",
        "overcharge_dash_loop",
        "overcharge_dash_screech",
        "railing_sonic_boom",
        "explode",
        "disintegrated",
        "kill",
        "damage_taken",
        "footstep",
        "successful_100_punch",
        "uppercutcounter",
        "shieldbreak",
        "fail_100_punch",
        "lunge",
        "kill2");

    private FisterSounds() {}

    public static int id(String name) {
        // Returns the first matching index, or -1 for a name not in the list. Reordering NAMES
        // therefore changes every id.
        return NAMES.indexOf(name);
    }
}
