/*
 * Holds the simulation's tuning values as public static final constants, mostly float literals
 * plus one int count. The private constructor keeps other classes from creating instances, so
 * callers read each value statically as K.NAME. Two constants are declared by reference to another
 * constant rather than as literals, so they track their source when it is edited. Several values
 * repeat the same number as separate literals, and those do not move together. A few angle-style
 * values are float forms of simple fractions of π.
 */
package tallera.sim;

public final class K {
    /**
     * Equals 1/60, about 0.0166667 as a float; a duration divided by it gives a step count, so a
     * 0.25 window lasts 15 steps of this size.
     */
    public static final float SIMULATION_DT = 1f / 60f;
    /**
     * Negative literal with magnitude 9.82, so it points opposite to the positive direction of
     * whatever axis it is applied along.
     */
    public static final float DEFAULT_GRAVITY = -9.82f;
    public static final float RAGDOLL_MASS = 72f;
    public static final float BASE_WALK_SPEED = 10f;
    public static final float CHARGE_SPRINT_MULTIPLIER = 2f;
    public static final float NORMAL_BLEND_FACTOR = 0.7f;
    public static final float SPRINT_RAMP_TIME = 3f;
    public static final float WALL_CONTACT_BLEND = 0.25f;
    public static final float WALL_CONTACT_TIMER = 0.1f;
    public static final float PLAYER_ACROBATIC_FLIP_DURATION = 0.5f;
    public static final float GROUND_SUPPORT_CLEARANCE_EPSILON = 0.25f;
    public static final float AIR_KICK_MIN_GROUND_CLEARANCE = 0.7f;
    public static final float LANDING_SLIDE_MIN_AIR_TIME = 0.08f;
    public static final float LANDING_SLIDE_MIN_DESCENT_SPEED = 0.5f;
    public static final float LANDING_SLIDE_START_SPEED_MULTIPLIER = 1.4f;
    public static final float LANDING_SLIDE_CANDIDATE_BUFFER_SECONDS = 0.2f;
    public static final float LANDING_SLIDE_MAX_DURATION = 0.75f;
    /**
     * Not its own literal: it reuses LANDING_SLIDE_MAX_DURATION (0.75), so editing the max
     * duration changes this too, while replacing this line with a number breaks that link.
     */
    public static final float LANDING_SLIDE_COAST_DURATION = LANDING_SLIDE_MAX_DURATION;
    /**
     * Same 0.45 as SURFACE_PARRY_FLOOR_MIN_NORMAL_UP, but written as a separate literal, so
     * changing one leaves the other at 0.45.
     */
    public static final float LANDING_SLIDE_MIN_GROUND_NORMAL_UP = 0.45f;
    public static final float LANDING_SLIDE_SUPPORT_GRACE = 0.05f;

    public static final float BASE_HEALTH = 200f;
    public static final float MAX_CHARGE_TIME = 1f;
    public static final float MIN_RELEASE_CHARGE = 0.05f;
    public static final float PUNCH_COOLDOWN_DURATION = 0.4f;
    public static final float TAP_PUNCH_STRENGTH = 0.18f;
    public static final float TAP_PUNCH_COOLDOWN_DURATION = 0.12f;
    /**
     * The only int constant in the class; it is a count, unlike the float times, speeds and scales
     * around it.
     */
    public static final int MAX_BUFFERED_TAP_PUNCHES = 12;
    public static final float SELF_PARRY_INSTANT_CHARGE_DURATION = 5f;
    /**
     * Sits below OVERCHARGE_TIME; the two differ by exactly 1 (9 versus 10).
     */
    public static final float OVERCHARGE_WARNING_TIME = 9f;
    /**
     * OVERCHARGE_DASH_READY_TIME is declared as this constant, so editing 10 here also moves that
     * value.
     */
    public static final float OVERCHARGE_TIME = 10f;
    public static final float KNOCKBACK_DURATION = 0.4f;
    public static final float RAGDOLL_PUNCH_THRESHOLD = 0.6f;
    /**
     * Together with PUNCH_MAX_VELOCITY this bounds a span from 15 to 40, a width of 25.
     */
    public static final float PUNCH_BASE_VELOCITY = 15f;
    public static final float PUNCH_MAX_VELOCITY = 40f;
    public static final float PLAYER_PUNCH_RANGE = 5f;
    /**
     * Exactly 3π/4 as a float, which is 135 degrees when read as radians.
     */
    public static final float PLAYER_PUNCH_ARC = 2.3561945f;
    public static final float PLAYER_PUNCH_HIT_RADIUS = 0.5f;
    public static final float PLAYER_PUNCH_SWEEP_RADIUS = 0.55f;
    public static final float PLAYER_PUNCH_SWEEP_REAR_ALLOWANCE = 0.2f;
    public static final float PLAYER_PUNCH_PROFILE_RADIUS = 0.78f;
    public static final float WALL_PUNCH_RECOIL_IMPULSE = 400f;
    public static final float CRITICAL_FIST_CHARGE_TIME = 7f;
    public static final float CRITICAL_IMPULSE_MULTIPLIER = 10f;
    public static final float CRITICAL_DASH_SPEED = 46f;
    public static final float CRITICAL_DASH_DURATION = 0.28f;
    public static final float CRITICAL_DASH_RANGE = 18f;
    /**
     * Equals 0.3π as a float, 54 degrees when read as radians.
     */
    public static final float CRITICAL_DASH_ARC = 0.9424779f;
    public static final float CRITICAL_DASH_LANE_RADIUS = 2.2f;
    public static final float CRITICAL_DASH_MAX_VERTICAL = 2.5f;
    /**
     * Same 0.6 as RAGDOLL_PUNCH_THRESHOLD, but an independent literal, so the two can drift apart
     * if only one is edited.
     */
    public static final float PLAYER_UPPERCUT_MIN_CHARGE = 0.6f;
    public static final float PLAYER_UPPERCUT_MIN_PITCH = 0.42f;
    public static final float PLAYER_UPPERCUT_RANGE = 4.25f;
    public static final float PLAYER_UPPERCUT_LATERAL_RADIUS = 0.95f;
    public static final float PLAYER_UPPERCUT_MIN_VERTICAL = 0.05f;
    public static final float PLAYER_UPPERCUT_MAX_VERTICAL = 2.85f;
    public static final float PLAYER_UPPERCUT_AIRBORNE_MIN_CLEARANCE = 0.45f;
    public static final float UPPERCUT_KILL_IMPULSE = 8000f;
    /**
     * π/6 as a float, 30 degrees when read as radians.
     */
    public static final float ROCKET_PUNCH_LOOK_UP_PITCH = 0.5235988f;
    public static final float ROCKET_PUNCH_BASE_LAUNCH = 15f;
    public static final float ROCKET_PUNCH_CHARGE_LAUNCH = 20f;
    public static final float ROCKET_PUNCH_ASCENT_MAX_TIME = 2f;
    public static final float ROCKET_PUNCH_ASCENT_HIT_RADIUS = 1.5f;
    public static final float ROCKET_PUNCH_ASCENT_ARM_TIME = 0.05f;
    public static final float ROCKET_FLIGHT_STEER_BLEND = 0.35f;
    public static final float MOMENTUM_FLIGHT_STEER_BLEND = 0.18f;
    /**
     * Negative and close to -π/2 (about -1.5708) without reaching it; in degrees it is about
     * -83.1.
     */
    public static final float DIVE_STRAIGHT_DOWN_PITCH = -1.45f;
    public static final float DIVE_MIN_INITIAL_SPEED = 40f;
    public static final float ROCKET_PUNCH_DIVE_START_SPEED_MULTIPLIER = 0.86f;
    public static final float ROCKET_PUNCH_DIVE_MAX_SPEED_MULTIPLIER = 1.55f;
    public static final float ROCKET_PUNCH_DIVE_RAMP_TIME = 0.78f;
    public static final float ROCKET_PUNCH_DIVE_MAX_IMPACT_INTENSITY = 1.35f;
    public static final float DIVE_DIRECT_HIT_RADIUS = 1.0f;
    public static final float DIVE_LANDING_KILL_RADIUS = 2.0f;
    public static final float DIVE_WHIFF_RAGDOLL_SECONDS = 3f;
    public static final float SHOCKWAVE_KILL_RADIUS = 0.75f;
    public static final float SHOCKWAVE_BASE_VELOCITY = 16.25f;
    public static final float SHOCKWAVE_HEIGHT_BAND = 4f;
    public static final float GROUND_PARRY_LOOK_DOWN_PITCH = -0.5f;
    public static final float GROUND_PUNCH_HOP_LAUNCH_VELOCITY = 13.5f;
    public static final float GROUND_PUNCH_HOP_PUNCH_LAUNCH = 12f;
    public static final float GROUND_PUNCH_HOP_RADIUS = 3.5f;
    public static final float GROUND_PUNCH_HOP_KNOCKBACK = 0.22f;
    public static final float GROUND_PUNCH_HOP_TAKEOFF_GRACE = 0.34f;
    public static final float STANDING_GROUND_SELF_PARRY_BUFFER = 0.12f;
    public static final float SURFACE_PARRY_FLOOR_HORIZONTAL_SPEED_MULTIPLIER = 1.1f;
    /**
     * Multiplied by the start and max multipliers below, 78 gives 78 × 0.84 = 65.52 and 78 × 1.32
     * = 102.96.
     */
    public static final float AIR_KICK_DASH_BASE_SPEED = 78f;
    public static final float AIR_KICK_DASH_START_SPEED_MULTIPLIER = 0.84f;
    public static final float AIR_KICK_DASH_MAX_SPEED_MULTIPLIER = 1.32f;
    /**
     * Ramp and coast times are equal at 1.15 each; their sum, 2.3, stays below
     * AIR_KICK_DASH_STOP_TIME of 3.
     */
    public static final float AIR_KICK_DASH_RAMP_TIME = 1.15f;
    public static final float AIR_KICK_DASH_COAST_TIME = 1.15f;
    public static final float AIR_KICK_DASH_STOP_TIME = 3f;
    public static final float AIR_KICK_DASH_MIN_IMPACT_SCALE = 0.1f;
    public static final float AIR_KICK_DASH_MAX_IMPACT_SCALE = 1.35f;
    /**
     * Momentum speeds span 8 to 42, a width of 34; 42 also appears independently as
     * AIR_KICK_SURFACE_PARRY_MAX_HORIZONTAL_SPEED and OVERCHARGE_DASH_BOUNCE_MIN_SPEED.
     */
    public static final float AIR_KICK_DASH_MOMENTUM_MIN_SPEED = 8f;
    public static final float AIR_KICK_DASH_MOMENTUM_FULL_SPEED = 42f;
    public static final float AIR_KICK_DASH_MOMENTUM_SPEED_BONUS = 18f;
    public static final float AIR_KICK_DASH_MOMENTUM_IMPACT_BONUS = 0.18f;
    public static final float AIR_KICK_DASH_HIT_RADIUS = 2.25f;
    public static final float AIR_KICK_DASH_TARGET_HALF_HEIGHT = 0.65f;
    public static final float AIR_KICK_DASH_LANDING_WHIFF_ARM_TIME = 0.14f;
    public static final float AIR_KICK_DASH_WALL_WHIFF_MAX_NORMAL_UP = 0.35f;
    public static final float AIR_KICK_DASH_LANDING_MIN_NORMAL_UP = 0.7f;
    public static final float AIR_KICK_DASH_WALL_WHIFF_MIN_APPROACH_SPEED = 6f;
    public static final float AIR_KICK_DASH_SLOPE_WHIFF_MIN_APPROACH_SPEED = 7.5f;
    public static final float AIR_KICK_DASH_LANDING_WHIFF_MIN_APPROACH_SPEED = 3f;
    public static final float AIR_KICK_IMPULSE = 28800f;
    public static final float AIR_KICK_PARRY_COUNTER_IMPULSE = 7500f;
    public static final float AIR_KICK_TARGET_LOCK_SECONDS = 3f;
    /**
     * About 22 degrees when read as radians.
     */
    public static final float AIR_KICK_HOMING_TURN_RATE = 0.38397247f;
    /**
     * π/3 as a float, 60 degrees when read as radians.
     */
    public static final float AIR_KICK_HOMING_MAX_OFF_AXIS = 1.0471976f;
    public static final float OVERCHARGE_DASH_RELEASE_MIN_CHARGE_TIME = 1f;
    public static final float OVERCHARGE_DASH_MAX_CHARGE_TIME = 10f;
    /**
     * Declared as OVERCHARGE_TIME (10), unlike OVERCHARGE_DASH_MAX_CHARGE_TIME above, which
     * repeats 10 as a separate literal that will not follow edits.
     */
    public static final float OVERCHARGE_DASH_READY_TIME = OVERCHARGE_TIME;
    /**
     * Travel speeds span 68 to 240; the 68 matches PLAYER_GRAB_PILEDRIVER_TRAVEL_MIN_SPEED only by
     * literal value.
     */
    public static final float RAILING_MIN_TRAVEL_SPEED = 68f;
    public static final float RAILING_MAX_TRAVEL_SPEED = 240f;
    public static final float RAILING_PLAYER_HIT_RADIUS = 2.4f;
    public static final float RAILING_PLAYER_HIT_MOMENTUM_RETENTION = 0.65f;
    public static final float RAILING_HARD_KNOCKDOWN_MIN_CHARGE = 3f;
    public static final float OVERCHARGE_DASH_STATIONARY_MOVE_EPSILON = 0.3f;
    public static final float OVERCHARGE_DASH_STATIONARY_SPEED = 3.5f;
    public static final float OVERCHARGE_DASH_MOVE_INTENT_DISQUALIFY_TIME = 0.18f;
    public static final float OVERCHARGE_DASH_SUPPORT_GRACE_TIME = 0.3f;
    public static final float OVERCHARGE_DASH_MIN_TURN_RATE = 0.24f;
    public static final float OVERCHARGE_DASH_MAX_TURN_RATE = 4.25f;
    public static final float OVERCHARGE_DASH_TARGET_HALF_HEIGHT = 0.85f;
    public static final float OVERCHARGE_DASH_BOUNCE_SPEED_SCALE = 1.1f;
    /**
     * Bounce speeds span 42 to 280, a width of 238.
     */
    public static final float OVERCHARGE_DASH_BOUNCE_MIN_SPEED = 42f;
    public static final float OVERCHARGE_DASH_BOUNCE_MAX_SPEED = 280f;
    public static final float OVERCHARGE_DASH_BOUNCE_KNOCKBACK = 0.34f;
    public static final float OVERCHARGE_DASH_MEGA_BOOST_HOLD = 1f;
    public static final float OVERCHARGE_DASH_MAX_VERTICAL = 4f;
    /**
     * PARRY_WINDOW and MIDAIR_PARRY_WINDOW share 0.25, which is 15 steps of SIMULATION_DT;
     * SURFACE_PARRY_WINDOW's 0.16 is 9.6 steps, not a whole step count.
     */
    public static final float PARRY_WINDOW = 0.25f;
    public static final float PARRY_COOLDOWN_DURATION = 3f;
    public static final float PARRY_ENDLAG_DURATION = 0.15f;
    public static final float PARRY_COUNTER_IMPULSE_MULTIPLIER = 2.5f;
    public static final float PARRY_HIT_FREEZE = 0.15f;
    public static final float SURFACE_PARRY_WINDOW = 0.16f;
    public static final float SURFACE_PARRY_MIN_APPROACH_SPEED = 4.5f;
    public static final float SURFACE_PARRY_REBOUND_MULTIPLIER = 1.175f;
    public static final float AIR_KICK_SURFACE_PARRY_REBOUND_MULTIPLIER = 0.775f;
    public static final float SURFACE_PARRY_MAX_REBOUND_SPEED = 90f;
    public static final float AIR_KICK_SURFACE_PARRY_MAX_HORIZONTAL_SPEED = 42f;
    public static final float SURFACE_PARRY_FLOOR_MIN_UPWARD_VELOCITY = 8.1f;
    public static final float SURFACE_PARRY_MIN_UPWARD_VELOCITY = 3.5f;
    public static final float SURFACE_PARRY_SPECIAL_WALL_MAX_UPWARD_VELOCITY = 5f;
    public static final float SURFACE_PARRY_FLOOR_MIN_NORMAL_UP = 0.45f;
    public static final float SURFACE_PARRY_KNOCKBACK = 0.16f;
    public static final float MIDAIR_PARRY_MIN_VELOCITY = 5f;
    public static final float MIDAIR_PARRY_WINDOW = 0.25f;
    public static final float HARD_KNOCKDOWN_DURATION = 2f;
    public static final float PLAYER_GRAB_RANGE = 4f;
    /**
     * π/2 as a float, 90 degrees when read as radians.
     */
    public static final float PLAYER_GRAB_ANGLE = 1.5707964f;
    public static final float PLAYER_GRAB_VERTICAL = 3f;
    public static final float PLAYER_GRAB_AIR_RANGE = 4.75f;
    /**
     * About 115 degrees when read as radians, wider than PLAYER_GRAB_ANGLE's 90.
     */
    public static final float PLAYER_GRAB_AIR_ANGLE = 2.0071287f;
    public static final float PLAYER_GRAB_AIR_VERTICAL = 6f;
    public static final float PLAYER_GRAB_SWIPE_DURATION = 0.5f;
    public static final float PLAYER_GRAB_HOLD_DURATION = 0.5f;
    public static final float PLAYER_GRAB_THROW_DURATION = 0.2f;
    public static final float PLAYER_GRAB_THROW_FORCE = 27f;
    public static final float PLAYER_GRAB_COOLDOWN = 2f;
    public static final float PLAYER_GRAB_LUNGE_SPEED = 20f;
    public static final float PLAYER_GRAB_LUNGE_GROUND_UP = 5f;
    public static final float PLAYER_GRAB_INPUT_BUFFER_DURATION = 0.2f;
    public static final float PLAYER_GRAB_THROWN_RAGDOLL_SECONDS = 2f;
    public static final float PLAYER_GRAB_THROWN_HARD_KNOCKDOWN = 2.2f;
    public static final float PLAYER_GRAB_HOLD_HEIGHT = 1.5f;
    public static final float PLAYER_GRAB_HOLD_FORWARD = 0.8f;
    public static final float PLAYER_GRAB_PILEDRIVER_TRAVEL_RAMP_TIME = 0.52f;
    /**
     * Piledriver travel speeds span 68 to 118, a rise of 50.
     */
    public static final float PLAYER_GRAB_PILEDRIVER_TRAVEL_MIN_SPEED = 68f;
    public static final float PLAYER_GRAB_PILEDRIVER_TRAVEL_MAX_SPEED = 118f;
    public static final float RAGDOLL_RECOVERY_SPEED = 4f;
    public static final float COLLISION_DAMAGE_MIN_SPEED = 3f;
    public static final float COLLISION_DAMAGE_SCALE = 0.625f;
    public static final float COLLISION_DAMAGE_COOLDOWN = 0.15f;
    public static final float AIRTECH_DASH_SPEED = 18f;
    public static final float AIRTECH_UPWARD_SPEED = 8f;
    public static final float AIRTECH_MOMENTUM_RETENTION = 0.5f;
    public static final float AIRTECH_INVINCIBILITY_DURATION = 0.25f;
    public static final float AIRTECH_GRAB_SUPPRESS_DURATION = 1f;
    public static final float AIRTECH_LAUNCH_DURATION = 0.3f;
    public static final float FINISHER_MIN_STRENGTH = 0.95f;
    /**
     * One fifth of BASE_HEALTH (200 × 0.2 = 40); by comparison, the 0.5 fraction below times
     * BASE_HEALTH is 100.
     */
    public static final float FINISHER_HEALTH = 40f;
    public static final float FINISHER_KNOCKDOWN_HEALTH_FRACTION = 0.5f;

    /**
     * Private and empty, so no outside code can create a K; the constants are only reached
     * statically.
     */
    private K() {
    }
}
