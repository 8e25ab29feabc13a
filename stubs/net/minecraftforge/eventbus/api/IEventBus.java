// Stand-in for Forge's IEventBus: only what the canjuanzhi mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // A Class: subscribes its static @SubscribeEvent methods.
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    // Returns true when the event ends up cancelled.
    boolean post(Event event);
}
