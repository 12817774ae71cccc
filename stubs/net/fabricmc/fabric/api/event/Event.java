// Stand-in for the host (Fabric API): an event that listeners register on and the host invokes.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> handlers = new ArrayList<>();
    private final Function<List<T>, T> combine;

    /** {@code combine} makes one invoker that calls every handler in turn. */
    public Event(Function<List<T>, T> combine) {
        this.combine = combine;
    }

    public void register(T handler) {
        handlers.add(handler);
    }

    public T invoker() {
        return combine.apply(new ArrayList<>(handlers));
    }
}
