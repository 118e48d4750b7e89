/*
 * Keeps one shared map from each registered object to its subscriber methods. The methods are
 * found by reflection when the object is registered. post walks every entry and calls each method
 * whose parameter type accepts the event, on the caller's thread. An object receives events only
 * between register and unregister.
 */
package com.yf.lib.bus;

import com.yf.lib.log.Logger;
import com.yf.lib.squareup.otto.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's event bus: post hands an event, on the posting thread, to every registered object's
 * {@link Subscribe} methods whose one parameter type accepts it.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();
    /**
     * Keys are compared with the target's equals and hashCode. The concurrent map lets register or
     * unregister run during a post without ConcurrentModificationException, though that post may
     * or may not see the change.
     */
    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Object target) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    String key = m.getName() + "(" + m.getParameterTypes()[0].getName() + ")";
                    // Classes are walked subclass first, so a non-private override is kept and the
                    // superclass method with the same name and parameter type is skipped; invoking
                    // both would reach the override twice. Private methods never enter the set, so
                    // each one is always added.
                    if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(key)) {
                        continue;
                    }
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        // Registering the same target again replaces its list rather than adding to it.
        subscribers.put(target, methods);
    }

    public void unregister(Object target) {
        subscribers.remove(target);
    }

    public void post(Object event) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (Method m : entry.getValue()) {
                // A null event matches no method.
                if (m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // An exception thrown by a subscriber is logged, and delivery to the
                        // remaining methods continues.
                        m.invoke(entry.getKey(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.exception("EventBus", e);
                    }
                }
            }
        }
    }
}
