/*
 * Keeps a process-wide set of Listener objects; register and unregister ignore null, and the
 * HashSet holds each listener at most once.
 */
package app.listeners;

import java.util.HashSet;

public class ListenerRegistry {
    public static final HashSet<ListenerRegistry.Listener> listeners = new HashSet<>();

    public static void register(ListenerRegistry.Listener listener) {
        if(listener != null) {
            listeners.add(listener);
        }

    }

    public static void unregister(ListenerRegistry.Listener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }

    }

    public interface Listener {
    }
}
