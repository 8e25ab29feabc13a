// Stand-in for Minecraft's Minecraft (the client): only what the canjuanzhi mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// The one client of this process (like single player).
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font f_91062_ = new Font(); // font
    public Screen f_91080_; // the open screen, null when none
    public int guiWidth = 427, guiHeight = 240; // window size in GUI pixels (854x480 at scale 2)

    public static Minecraft m_91087_() { // getInstance
        return INSTANCE;
    }

    public void m_91152_(Screen screen) { // setScreen: opens and sizes the new screen
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    // One client tick: ClientTickEvent START, the open screen's tick, ClientTickEvent END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
