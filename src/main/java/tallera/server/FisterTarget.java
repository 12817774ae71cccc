/*
 * Lets FisterServer route staggers and parries into an entity's own Sim.
 */
package tallera.server;

import tallera.sim.Sim;

public interface FisterTarget {
    Sim fisterSim();

    void onParrySuccess();
}
