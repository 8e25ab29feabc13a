// Stand-in for Forge's CapabilityToken: only what the canjuanzhi mod calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

// The mod subclasses it anonymously (new CapabilityToken<>() {}) to name the capability's type.
public abstract class CapabilityToken<T> {
    final String getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
