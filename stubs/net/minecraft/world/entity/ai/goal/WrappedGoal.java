// Stand-in for Minecraft's WrappedGoal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

// A goal in a GoalSelector: its priority (lower runs first) and whether it is running.
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal m_26015_() { return goal; }                  // getGoal
    public int getPriority() { return priority; }
    public boolean isRunning() { return running; }

    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public void m_8037_() { goal.m_8037_(); }
    /**
     * Unlike Minecraft, setFlags is not passed on to the wrapped goal.
     */
    @Override public EnumSet<Flag> getFlags() { return goal.getFlags(); }

    @Override public void m_8056_() {
        if (running) return;
        running = true;
        goal.m_8056_();
    }

    @Override public void m_8041_() {
        if (!running) return;
        running = false;
        goal.m_8041_();
    }
}
