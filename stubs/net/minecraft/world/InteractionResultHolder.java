// Stand-in for Minecraft's InteractionResultHolder: only what the canjuanzhi mod calls.
package net.minecraft.world;

// What Item.use hands back: the (possibly changed) item stack; how it went is read by nobody here.
public class InteractionResultHolder<T> {
    private final T object;

    /**
     * Holds only the object; Minecraft's also records the result.
     */
    private InteractionResultHolder(T object) {
        this.object = object;
    }

    // success
    public static <T> InteractionResultHolder<T> m_19090_(T object) { return new InteractionResultHolder<>(object); }
    // consume
    public static <T> InteractionResultHolder<T> m_19096_(T object) { return new InteractionResultHolder<>(object); }
    // pass
    public static <T> InteractionResultHolder<T> m_19098_(T object) { return new InteractionResultHolder<>(object); }
    // fail
    public static <T> InteractionResultHolder<T> m_19100_(T object) { return new InteractionResultHolder<>(object); }

    // getObject
    public T m_19095_() { return object; }
}
