// Stand-in for Minecraft's goal selector: stops goals that may not go on, starts usable goals
// whose flags are free or held by lower-priority interruptable goals, and ticks running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.m_26015_() == goal) {
                if (wrapped.m_7620_()) wrapped.m_8041_();
                availableGoals.remove(wrapped);
            }
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.m_7620_());
    }

    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (filter.test(wrapped.m_26015_())) m_25363_(wrapped.m_26015_());
        }
    }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    public void m_25373_() {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            // No flags can be disabled here; Minecraft also stops running goals whose flags the
            // mob has disabled and starts none that use them.
            if (wrapped.m_7620_() && (!wrapped.m_8045_() || flagTakenByOther(wrapped))) wrapped.m_8041_();
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.m_7620_());
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() || !availableGoals.contains(wrapped) || !flagsFree(wrapped) || !wrapped.m_8036_()) continue;
            for (Goal.Flag flag : wrapped.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.m_8041_();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.m_8056_();
        }
        m_186081_(true);
    }

    public void m_186081_(boolean all) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.m_7620_() && (all || wrapped.m_183429_())) wrapped.m_8037_();
        }
    }

    private boolean flagTakenByOther(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != wrapped) return true;
        }
        return false;
    }

    private boolean flagsFree(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.m_7620_() && !holder.m_26001_(wrapped)) return false;
        }
        return true;
    }
}
