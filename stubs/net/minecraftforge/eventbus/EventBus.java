// Stand-in for Forge's EventBus: only what the canjuanzhi mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    // eventType == null: an addListener consumer whose type is only known when it is called.
    private record Listener(Class<?> eventType, Class<?> genericType, EventPriority priority,
                            boolean receiveCanceled, Method method, Consumer<Event> consumer) {}

    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventClass = new HashMap<>();

    @Override
    public void register(Object target) {
        if (!(target instanceof Class<?> cls)) throw new IllegalArgumentException("register expects a Class: " + target);
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent needs a static method with one Event parameter: " + m);
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], genericArg(m.getGenericParameterTypes()[0]),
                    sub.priority(), sub.receiveCanceled(), m, null));
        }
        byEventClass.clear();
    }

    // AttachCapabilitiesEvent<Entity>: the handler only gets events whose generic type is Entity.
    private static Class<?> genericArg(Type t) {
        if (t instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> c) return c;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, null, EventPriority.NORMAL, false, null, (Consumer<Event>) consumer));
        byEventClass.clear();
    }

    @Override
    public boolean post(Event event) {
        List<Listener> list = byEventClass.computeIfAbsent(event.getClass(), c -> {
            List<Listener> l = new ArrayList<>();
            for (Listener x : listeners) if (x.eventType == null || x.eventType.isAssignableFrom(c)) l.add(x);
            l.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
            return l;
        });
        for (Listener l : list) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.genericType != null && event instanceof AttachCapabilitiesEvent<?> a && a.getGenericType() != l.genericType) continue;
            if (l.method != null) invoke(l.method, event);
            else accept(l.consumer, event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Stand-in shortcut: the mod passes method references (ModCapabilities::onRegisterCaps), whose
    // event type cannot be read reliably by reflection. So each is tried on every event: the cast in
    // the lambda fails with a ClassCastException for other event types, which is ignored. A
    // ClassCastException thrown inside the handler itself (its top frame is not this class, since
    // the lambda's own frame is hidden) is passed on.
    private static void accept(Consumer<Event> consumer, Event event) {
        try {
            consumer.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName())) throw e;
        }
    }
}
