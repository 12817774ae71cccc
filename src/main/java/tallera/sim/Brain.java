/*
 * Drives a computer-controlled fighter by picking a named action from the Context and a random
 * roll, expanding it into a queue of timed Steps, and replaying the active Step into an Output
 * each tick. think must be called once per tick with non-decreasing time. It can schedule a
 * reactive parry that pre-empts and clears the queue. Otherwise, when idle and past nextAction, it
 * calls choose, pops steps in order and ends each on duration, distance or full charge. Once the
 * queue drains it sets a cooldown. All randomness comes from the injected supplier, so a fixed
 * sequence reproduces every decision.
 */
package tallera.sim;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/** AI decision logic built on queues of timed action steps.
 * All randomness goes through an injected supplier so it can be seeded. */
public final class Brain {
    /**
     * Probability that a parry is scheduled on each threat check; a check runs at most once per
     * PARRY_RECHECK seconds.
     */
    public float parryChance = 0.45f;

    public enum Aim { TARGET, GOAL, KEEP }

    /**
     * One segment of an action whose flags, movement, aim and pitch are copied unchanged into the
     * Output while it is active; each builder mutates and returns this so steps chain.
     */
    public static final class Step {
        float t;          // duration
        boolean fist;
        boolean parry;
        boolean grab;
        float moveX, moveY;
        Aim aim = Aim.TARGET;
        Float pitch;        // null = keep
        Float untilClose;   // ends the step once within this distance
        /**
         * Ends the step once charge reaches 1, but only after the step has run for at least 0.2 s.
         */
        boolean untilCharged;
        Step(float t) { this.t = t; }
        Step fist() { this.fist = true; return this; }
        Step parry() { this.parry = true; return this; }
        Step grab() { this.grab = true; return this; }
        Step move(float x, float y) { this.moveX = x; this.moveY = y; return this; }
        Step aim(Aim a) { this.aim = a; return this; }
        Step pitch(float p) { this.pitch = p; return this; }
        Step untilClose(float d) { this.untilClose = d; return this; }
        Step untilCharged() { this.untilCharged = true; return this; }
    }

    /**
     * Per-tick facts filled in by the caller: choose reads them to pick an action, and think reads
     * dist and charge for step end conditions and threat and limp for parrying.
     */
    public static final class Context {
        public boolean hasTarget;
        public float dist, horiz, dz;
        public boolean visible, grounded, airborneFull, limp, hardKnockdown;
        public float ragdollTime;
        public boolean grabReady = true;
        public boolean passive, threat;
        public float charge;
    }

    public static final class Output {
        public boolean fist, parry, grab;
        public float moveX, moveY;
        public Aim aim = Aim.TARGET;
        public Float pitch;          // null = no pitch override
    }

    /**
     * With a supplier returning values in [0,1), a scheduled parry fires between 0.18 and 0.35 s
     * after the check that rolled it.
     */
    public static final float PARRY_REACTION_MIN = 0.18f;
    public static final float PARRY_REACTION_RANGE = 0.17f;
    public static final float PARRY_RECHECK = 0.9f;
    public static final float MELEE_RANGE = 3.3f;
    public static final float AIRTECH_CHANCE = 0.6f;

    /**
     * Builds n press and release pairs of 0.05 s and 0.13 s, so n taps last 0.18n s; n of 0 or
     * less gives an empty list.
     */
    private static List<Step> taps(int n) {
        List<Step> s = new ArrayList<>();
        int i = 0;
        while (i < n) {
            s.add(new Step(0.05f).fist());
            s.add(new Step(0.13f));
            i++;
        }
        return s;
    }

    private final DoubleSupplier rng;
    private float randomFloat() { return (float) rng.getAsDouble(); }

    private List<Step> action(String name) {
        switch (name) {
            // floor(r * 3) is 0 to 2 for r in [0,1), giving 1 to 3 taps; for example, r = 0.7
            // gives 1 + 2 = 3.
            case "taps": return taps(1 + (int) Math.floor(randomFloat() * 3));
            // Holds fist while drifting forward for 0.35 to 1.1 s, then releases for 0.08 s.
            case "charged": return List.of(new Step(0.35f + randomFloat() * 0.75f).fist().move(0, 0.5f), new Step(0.08f));
            case "chargeApproach": return List.of(
                    new Step(4.0f).fist().move(0, 1).aim(Aim.GOAL).untilClose(MELEE_RANGE), new Step(0.08f));
            // Presses fist and parry together for 0.12 s, then idles 0.30 s.
            case "grab": return List.of(new Step(0.12f).fist().parry(), new Step(0.30f));
            case "backoff": return List.of(new Step(0.35f).move(0, -1));
            case "approach": return List.of(new Step(0.25f).move(0, 1).aim(Aim.GOAL).untilClose(MELEE_RANGE));
            // Holds fist with pitch 1.2 until charge is full or 1.1 s pass, then keeps the pitch
            // through the 0.06 s release.
            case "rocket": return List.of(new Step(1.1f).fist().pitch(1.2f).untilCharged(), new Step(0.06f).pitch(1.2f));
            case "parryJumpKick": return List.of(
                    new Step(0.06f).parry().pitch(-1.0f), new Step(0.30f).pitch(-1.0f),
                    new Step(0.30f).fist().untilCharged(), new Step(0.06f));
            case "airKick": return List.of(new Step(1.1f).fist().untilCharged(), new Step(0.06f));
            case "dive": return List.of(new Step(1.1f).fist().pitch(-1.55f).untilCharged(), new Step(0.06f).pitch(-1.55f));
            // A 0.06 s tap, a 0.10 s release, then a fist hold of 1.5 to 4 s, all at level pitch.
            case "railing": return List.of(
                    new Step(0.06f).fist().pitch(0), new Step(0.10f).pitch(0),
                    new Step(1.5f + randomFloat() * 2.5f).fist().pitch(0), new Step(0.06f).pitch(0));
            case "airTech": return List.of(new Step(0.10f).grab().move(0, 1), new Step(0.06f));
            // Unknown names yield no steps, so think queues nothing and may choose again on the
            // next tick.
            default: return List.of();
        }
    }

    public Brain(DoubleSupplier rng) { this.rng = rng; }

    private final ArrayDeque<Step> queue = new ArrayDeque<>();
    private Step step;
    private double stepStart;
    public double nextAction;
    /**
     * Absolute time at which a rolled parry will fire, or null when none is pending.
     */
    private Double parryAt;
    private double parryUntil;
    private double nextParryCheck;
    /**
     * Limits the air-tech roll to once per limp spell; choose clears it whenever the fighter is
     * not limp.
     */
    private boolean techTried;
    /**
     * Name of the most recently queued action; think reads it to skip the cooldown after
     * approaches.
     */
    public String lastAction = "none";

    /**
     * Returns an action name or null for none. A single roll r is drawn first and reused by every
     * branch, so the thresholds split one value. In melee, r below 0.4 gives taps, 0.4 to 0.7
     * charged, and 0.7 to 0.85 grab if ready; anything else gives backoff.
     */
    public String choose(Context ctx) {
        float r = randomFloat();
        if (ctx.limp) {
            // Requires more than 0.35 s of ragdoll and no hard knockdown, and consumes the one try
            // even when the roll fails.
            if (!ctx.hardKnockdown && !techTried && ctx.ragdollTime > 0.35f) {
                techTried = true;
                if (r < AIRTECH_CHANCE) return "airTech";
            }
            return null;
        }
        techTried = false;
        if (!ctx.hasTarget) return null;
        if (!ctx.grounded) {
            // Dives when nearly above the target (horizontal gap under 3) with the target more
            // than 3 below.
            if (ctx.airborneFull && ctx.horiz < 3 && ctx.dz < -3) return "dive";
            if (ctx.airborneFull && ctx.visible && ctx.dist > 3 && ctx.dist < 30) return "airKick";
            return null;
        }
        if (ctx.visible && ctx.dz > 2.5f && ctx.horiz < 6) return "rocket";
        if (ctx.dist <= MELEE_RANGE) {
            if (r < 0.4f) return "taps";
            if (r < 0.7f) return "charged";
            if (r < 0.85f && ctx.grabReady) return "grab";
            return "backoff";
        }
        // Within 8 units the fighter always closes in; for example, dist 5 with r = 0.2 gives
        // chargeApproach.
        if (ctx.dist <= 8) return r < 0.35f ? "chargeApproach" : "approach";
        if (ctx.dist <= 22 && ctx.visible && r < 0.30f) return "parryJumpKick";
        if (ctx.dist > 22 && ctx.visible && !ctx.passive && r < 0.15f) return "railing";
        return r < 0.4f ? "chargeApproach" : "approach";
    }

    public Output think(double now, Context ctx) {
        Output output = new Output();
        // The recheck time advances whether or not the roll succeeds, so a missed roll waits 0.9
        // s.
        if (ctx.threat && !ctx.limp && now >= nextParryCheck) {
            nextParryCheck = now + PARRY_RECHECK;
            if (randomFloat() < parryChance) {
                parryAt = now + PARRY_REACTION_MIN + randomFloat() * PARRY_REACTION_RANGE;
            }
        }
        if (parryAt != null && now >= parryAt) {
            parryAt = null;
            parryUntil = now + 0.08;
            // Dropping the queue and active step stops the interrupted action from resuming after
            // the 0.08 s parry.
            queue.clear();
            step = null;
        }
        // While the parry window is open, the output is parry only and no step is started or
        // advanced.
        if (now < parryUntil) { output.parry = true; return output; }
        if (step == null && queue.isEmpty() && now >= nextAction) {
            String name = choose(ctx);
            if (name != null) {
                queue.addAll(action(name));
                lastAction = name;
            }
        }
        // stepStart is taken when the step is popped, so its duration counts from its first active
        // tick.
        if (step == null && !queue.isEmpty()) { step = queue.poll(); stepStart = now; }
        Step stp = step;
        if (stp == null) return output;
        double elapsed = now - stepStart;
        boolean done = elapsed >= stp.t
                || (stp.untilClose != null && ctx.dist <= stp.untilClose)
                || (stp.untilCharged && elapsed >= 0.2 && ctx.charge >= 1);
        // The step's output is still sent on the tick it finishes.
        output.fist = stp.fist; output.parry = stp.parry; output.grab = stp.grab;
        output.moveX = stp.moveX; output.moveY = stp.moveY; output.aim = stp.aim;
        output.pitch = stp.pitch;
        if (done) {
            step = null;
            if (queue.isEmpty()) {
                boolean quick = lastAction.equals("approach") || lastAction.equals("chargeApproach");
                // Approaches chain straight into the next choice; other actions wait 0.10 to 0.45
                // s.
                nextAction = now + (quick ? 0 : 0.10 + randomFloat() * 0.35);
            }
        }
        return output;
    }
}
