// Stand-in for Forge's FMLJavaModLoadingContext: only what the canjuanzhi mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    // The one mod's own bus (registration, setup events); the host posts to it.
    public IEventBus getModEventBus() { return modEventBus; }
}
