// Stand-in for Forge's RegisterCapabilitiesEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

// Posted on the mod bus at startup; the stand-in's capabilities need no registration of their type.
public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
    public <T> void register(Class<T> type) { }
}
