// Stand-in for Forge's IEventBus: only what this project calls, written from its callers.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance methods. */
    void register(Object target);

    /** The event type is found from the listener itself when the first events are posted. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Listener for an explicitly named event type (and its subclasses). */
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    /** Runs the listeners in registration order; returns isCanceled(). A cancelled event reaches no later listener. */
    boolean post(Event event);
}
