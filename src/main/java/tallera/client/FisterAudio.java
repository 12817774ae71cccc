package tallera.client;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import tallera.FisterSounds;
import tallera.compat.Mc;
import tallera.sim.Sim;
import tallera.sim.SimView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * Client sound playback for the mod's sounds: positioned one-shots and
 * entity-following loops.
 */
@Environment(EnvType.CLIENT)
public final class FisterAudio {
    public static final List<String> NAMES = FisterSounds.NAMES;

    /** Global mix factor applied to every sound. */
    public static final float MIX = 0.50f;

    /** Volume setting, 0..1. Folded into {@link #mixed} so it scales every
     *  sound the mod plays. */
    public static float volume = 1f;

    /** Per-clip gain corrections on top of {@link #MIX}. */
    public static final Map<String, Float> TRIM = Map.ofEntries(
        Map.entry("overcharge_dash_loop", 0.51f),
        Map.entry("railing_sonic_boom", 0.98f),
        Map.entry("explode", 0.51f),
        Map.entry("disintegrated", 0.37f),
        Map.entry("successful_100_punch", 0.70f),
        Map.entry("uppercutcounter", 0.66f),
        Map.entry("crack", 0.74f),
        Map.entry("grab_lunge", 0.86f),
        Map.entry("lunge", 0.39f));

    /** Final gain for a sound, clamped to 1. */
    public static float mixed(String name, double volume) {
        // Product of the call's volume, MIX, the user volume and the clip trim, so a 1.0 request
        // of "lunge" plays at 0.5 * 0.39 = 0.195 with full user volume.
        return (float) Math.min(1.0,
            volume * MIX * FisterAudio.volume * TRIM.getOrDefault(name, 1f));
    }

    private FisterAudio() {
    }

    public static class_3414 event(String name) {
        return class_3414.method_47908(Mc.id("tallera", name));
    }

    public static int id(String name) {
        return NAMES.indexOf(name);
    }

    /** Plays a one-shot at a position. */
    public static void play(String name, class_243 at, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        float mixedVolume = mixed(name, volume);
        // Near-silent sounds are skipped instead of being sent to the sound manager.
        if (mixedVolume <= 0.001f) {
            return;
        }
        mc.method_1483().method_4873(new class_1109(event(name),
            class_3419.field_15248, mixedVolume, pitch, class_5819.method_43047(),
            at.field_1352, at.field_1351, at.field_1350));
    }

    /**
     * A looping sound that follows an entity and re-reads gain and pitch from
     * the suppliers every tick; it stops once the entity is removed or
     * {@code alive} turns false.
     */
    @Environment(EnvType.CLIENT)
    public static final class Loop extends class_1101 {
        private final class_1297 follow;
        private final BooleanSupplier alive;
        private final DoubleSupplier vol, pitchFn;
        private final String name;

        public Loop(String name, class_1297 follow, BooleanSupplier alive,
                    DoubleSupplier vol, DoubleSupplier pitch) {
            // Each instance picks its own random for sound variants.
            super(FisterAudio.event(name), class_3419.field_15248,
                class_5819.method_43047());
            this.name = name;
            this.follow = follow;
            this.alive = alive;
            this.vol = vol;
            this.pitchFn = pitch;
            this.field_5446 = true;    // loop
            this.field_5451 = 0;       // no repeat delay
            this.field_5439 = follow.method_23317();
            // Plays one block above the entity's feet.
            this.field_5450 = follow.method_23318() + 1;
            this.field_5449 = follow.method_23321();
            this.field_5442 = mixed(this.name, vol.getAsDouble());
            this.field_5441 = (float) pitch.getAsDouble();
        }

        @Override
        public boolean method_4785() {
            // Always ticking lets the position, gain and pitch follow the entity.
            return true;
        }

        @Override
        public void method_16896() {
            // Stopping here ends playback; without it the loop would play forever after its owner
            // is removed.
            if (follow.method_31481() || !alive.getAsBoolean()) {
                method_24876();
                return;
            }
            this.field_5439 = follow.method_23317();
            this.field_5450 = follow.method_23318() + 1;
            this.field_5449 = follow.method_23321();
            this.field_5442 = mixed(this.name, vol.getAsDouble());
            // Pitch is clamped to 0.5..2.0 each tick; the constructor's initial pitch is not
            // clamped.
            this.field_5441 = (float) Math.max(0.5, Math.min(2.0, pitchFn.getAsDouble()));
        }
    }

    public static void loop(Loop loop) {
        class_310.method_1551().method_1483().method_4873(loop);
    }

    /** Starts the dash-charge loop and the dive scream loop for a Fister. */
    public static void startLoops(class_1297 e, Supplier<SimView> state,
                                  BooleanSupplier alive) {
        // Dash loop: gain and pitch rise with railing tuning progress.
        loop(new Loop("overcharge_dash_loop", e, alive,
            () -> {
                SimView s = state.get();
                // Charging counts only with positive charge; a launched dash stays on regardless.
                boolean on = s.isOverchargeDashCharging() && s.charge() > 0
                    || s.isOverchargeDashing();
                if (!on) {
                    return 0;
                }
                // During the dash the charge time from launch is used, so pitch and gain stay
                // where charging left them.
                float t = s.isOverchargeDashing() ? s.overchargeDashLaunchChargeTime()
                    : s.chargeTime();
                // Gain ranges from 0.22 at zero progress to 1.18 at full, before mixing and the
                // 1.0 clamp.
                return 0.22 + 0.96 * Sim.railingTuningProgress(t);
            },
            () -> {
                SimView s = state.get();
                float t = s.isOverchargeDashing() ? s.overchargeDashLaunchChargeTime()
                    : s.chargeTime();
                // Pitch goes from 0.78 up to 1.46 at full progress.
                return 0.78 + 0.6799999999999999 * Sim.railingTuningProgress(t);
            }));

        // Scream: plays while diving, its pitch rising the longer the dive lasts.
        float[] scream = {0f};
        loop(new Loop("groundpoundscream", e, alive,
            () -> {
                SimView s = state.get();
                boolean on = s.isRocketPunchDiving() || s.isAirKickDashing()
                    || s.isPiledriving();
                // Grows by 0.05 per tick while on and resets on stop; this runs in the volume
                // supplier, so it advances once per loop tick.
                scream[0] = on ? scream[0] + 0.05f : 0f;
                return on ? 0.80 : 0.0;
            },
            () -> 0.92 + 0.93 * Math.min(1.0, scream[0] / 2.2)));
    }
}
