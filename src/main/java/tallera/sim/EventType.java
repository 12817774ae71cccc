/*
 * Names every kind of event the controller records; Event.type holds one of these.
 */
package tallera.sim;

public enum EventType {
    ChargeReady, PunchThrown, RocketPunchLaunch, DiveStart, DiveImpact, DiveObstacle,
    AirKickStart, AirKickStop, AirKickWhiff, RailingStart, RailingStop, RailingBounce,
    RailingMegaBoost, GroundPunchHop, ParryStart, ParryEndlag, ParrySuccess,
    GrabStart, GrabMiss, GrabCancel, GrabThrow, PiledriverImpact, SlideStart, SlideStop,
    AirTech, Flip, OverchargeWarning, OverchargeExplode, Ragdoll, RagdollImpact,
    Recover, SelfDamage
}
