package tallera.client;

import tallera.sim.SimSnapshot;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

/** A surrounding player who has the Fister on, animated from their state
 *  broadcast. */
@Environment(EnvType.CLIENT)
public final class RemoteFister {
    public final FisterAnim anim = new FisterAnim();
    /**
     * Starts with an empty snapshot until the first state broadcast replaces it.
     */
    public SimSnapshot state = new SimSnapshot();
    public long lastUpdateTick;
    /** The body this entry's looping sounds follow, once they have started. */
    public class_1297 loopsBody;
}
