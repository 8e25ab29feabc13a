// Stand-in for Minecraft's Holder: only what the canjuanzhi mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();                                            // value
    boolean m_203565_(ResourceKey<T> key);                    // is(key)

    // A registry entry: its key and value.
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T m_203334_() { return value; }
        @Override public boolean m_203565_(ResourceKey<T> other) { return key.equals(other); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
