// Stand-in for Minecraft's BossEvent: only what the canjuanzhi mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

// A boss bar: its name.
public class BossEvent {
    protected final Component name;

    public BossEvent(Component name) { this.name = name; }
}
