// Stand-in for Forge's MinecraftForge: only what the canjuanzhi mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    // The game bus: every game event (ticks, damage, commands...) is posted here.
    public static final IEventBus EVENT_BUS = new EventBus();
}
