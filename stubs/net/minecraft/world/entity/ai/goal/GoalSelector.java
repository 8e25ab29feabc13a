// Stand-in for Minecraft's GoalSelector: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    // which running goal holds each control
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {          // addGoal
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> m_148105_() { return availableGoals; } // getAvailableGoals

    // removeAllGoals matching the filter (running ones are stopped first)
    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (!filter.test(w.m_26015_())) continue;
            if (w.isRunning()) stop(w);
            availableGoals.remove(w);
        }
    }

    // one AI tick: stop goals that can't go on; start usable ones by priority (a goal may take a control
    // from a running goal of lower priority, i.e. higher number); tick the running ones
    public void tick() {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() && !w.m_8045_()) stop(w);
        }
        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : byPriority) {
            if (w.isRunning() || !availableGoals.contains(w) || !controlsFree(w) || !w.m_8036_()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) stop(holder);
                lockedFlags.put(flag, w);
            }
            w.m_8056_();
        }
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning()) w.m_8037_();
        }
    }

    private boolean controlsFree(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.getPriority() <= w.getPriority()) return false;
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.m_8041_();
        lockedFlags.values().removeIf(holder -> holder == w);
    }
}
