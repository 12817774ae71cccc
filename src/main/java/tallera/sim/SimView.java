/*
 * Declares read-only queries on a fighter's sim state: state flags, progress and timer values,
 * charge, velocity and air-kick direction. SimSnapshot implements each query from its stored
 * fields, so a new query here needs a matching bit or field there, including in its byte layout.
 */
package tallera.sim;

/** Read-only view of a fighter's sim state. */
public interface SimView {

    boolean isLimp();

    boolean isGrounded();

    boolean isHardKnockdown();

    boolean isRocketPunchDiving();

    boolean isRocketPunchAscending();

    boolean isPiledriving();

    boolean isAirKickDashing();

    Vec3 airKickDirection();

    float airKickLockProgress();

    boolean isOverchargeDashing();

    boolean isOverchargeDashMegaBoosted();

    float overchargeDashLaunchChargeTime();

    boolean isHoldingGrabbed();

    boolean isThrowing();

    float throwProgress();

    boolean isGrabbing();

    float grabProgress();

    float charge();

    float chargeTime();

    boolean isOverchargeDashCharging();

    boolean isSliding();

    boolean instantChargeReady();

    boolean isParrying();

    float parryCooldown();

    boolean isInvulnerable();

    boolean isAirborneForFullChargePunch();

    float ragdollTime();

    Vec3 velocity();

    float flipTimer();
}
