// Stand-in for Minecraft's Goal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    // the controls a goal takes while it runs: two running goals never share one
    public enum Flag { MOVE, LOOK, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();                       // canUse
    public boolean m_8045_() { return m_8036_(); }           // canContinueToUse
    public void m_8056_() {}                                 // start
    public void m_8041_() {}                                 // stop
    public void m_8037_() {}                                 // tick

    public void m_7021_(EnumSet<Flag> flags) {               // setFlags
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() { return flags; }
}
