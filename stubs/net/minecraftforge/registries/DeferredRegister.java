// Stand-in for Forge's DeferredRegister: only what the canjuanzhi mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    // every DeferredRegister hooked to a bus, resolved by fireRegistration
    private static final List<DeferredRegister<?>> REGISTERED = new ArrayList<>();

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean resolved;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(BuiltInRegistries.registry(key), modid);
    }

    /**
     * Here a name can be registered twice without complaint, unlike Forge, which throws on a
     * duplicate name.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(object, supplier);
        return object;
    }

    /**
     * The bus is ignored here, and entries are created only when the host calls fireRegistration;
     * Forge subscribes this register to the bus's RegisterEvent instead.
     */
    public void register(IEventBus bus) {
        if (!REGISTERED.contains(this)) REGISTERED.add(this);
    }

    // The host calls this once: blocks first, then items, then everything else, each under modid:name.
    public static void fireRegistration() {
        for (int pass = 0; pass < 3; pass++) {
            for (DeferredRegister<?> dr : REGISTERED) {
                if (pass == order(dr)) dr.resolve();
            }
        }
    }

    private static int order(DeferredRegister<?> dr) {
        if (dr.registry == BuiltInRegistries.BLOCK) return 0;
        if (dr.registry == BuiltInRegistries.f_257033_) return 1;
        return 2;
    }

    @SuppressWarnings("unchecked")
    private void resolve() {
        if (resolved) return;
        resolved = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            ((RegistryObject<T>) e.getKey()).set(value);
        }
    }
}
