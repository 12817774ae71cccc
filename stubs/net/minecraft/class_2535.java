// Stand-in for the host (Minecraft 1.21.1): the in-process connection between the client and the
// server of one game; each side reads what the other sent when it next ticks.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_2535 {
    final Deque<class_2596<class_634>> toClient = new ArrayDeque<>();
    final Deque<class_2596<class_3244>> toServer = new ArrayDeque<>();
    String closed;

    public boolean open() { return closed == null; }

    /** The oldest packet the server sent that no client has read yet; null when there is none. */
    public class_2596<class_634> nextToClient() { return toClient.poll(); }
}
