// Stand-in for Forge's RegisterCapabilitiesEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;

// Posted on the mod bus at startup; records the capability classes the mod registers.
public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<Class<?>> registered = new ArrayList<>();

    public <T> void register(Class<T> type) { registered.add(type); }

    public List<Class<?>> getRegistered() { return registered; }
}
