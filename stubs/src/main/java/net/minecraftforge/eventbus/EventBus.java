// Stand-in for Forge's event bus: listeners by event type, in registration order, with cancelling.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                    found.add(m);
                }
            }
        }
        for (Method m : found) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(params[0], event -> invoke(m, receiver, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the lambda when it is added; here it stays null and
        // is learnt per event class on delivery, in Listener.deliver.
        listeners.add(new Listener(null, castConsumer(consumer)));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, castConsumer(consumer)));
    }

    /** Host: drops every listener, so a new game session in the same process starts clean. */
    public void clear() {
        listeners.clear();
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order with no priorities, and the loop stops at the first
        // cancellation; Forge's bus orders by priority and still delivers cancelled events to
        // listeners that ask for them.
        for (Listener listener : listeners) {
            if (event.isCanceled()) {
                break;
            }
            listener.deliver(event);
        }
        return event.isCanceled();
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> castConsumer(Consumer<?> consumer) {
        return (Consumer<Event>) consumer;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Listener {
        private final Class<?> type;
        private final Consumer<Event> call;
        /** For listeners added without a type: which event classes the lambda accepts, learnt on first delivery. */
        private final Map<Class<?>, Boolean> accepts = new HashMap<>();

        Listener(Class<?> type, Consumer<Event> call) {
            this.type = type;
            this.call = call;
        }

        void deliver(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    call.accept(event);
                }
                return;
            }
            Boolean known = accepts.get(event.getClass());
            if (known != null) {
                if (known) {
                    call.accept(event);
                }
                return;
            }
            // The erased lambda casts its argument on entry: a cast failure raised right at this
            // call (the generated lambda frame is hidden) means the listener wants another type.
            try {
                call.accept(event);
                accepts.put(event.getClass(), true);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && trace[0].getClassName().equals(Listener.class.getName())) {
                    accepts.put(event.getClass(), false);
                    return;
                }
                throw e;
            }
        }
    }
}
