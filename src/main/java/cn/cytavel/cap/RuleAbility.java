package cn.cytavel.cap;

import cn.cytavel.server.RuleRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Rule registry + active slots.
 * unlocked: every rule the player has acquired.
 * active: rules currently worn, at most maxActive().
 */
public class RuleAbility implements INBTSerializable<CompoundTag> {
    public static final int MAX_ACTIVE = 2;
    public static final int FINAL_SLOTS = 2;
    /** At most one composite rule may be worn at once. */
    public static final int MAX_COMPOSITES = 1;

    /**
     * Insertion order is kept, so unlocked rules save and reload in the order they were acquired.
     * Adding a rule that is already unlocked does nothing and returns false.
     */
    private final Set<String> unlocked = new LinkedHashSet<>();
    /**
     * List order is wear order. recallExcess takes from the end, so the newest-worn rule is
     * recalled first.
     */
    private final List<String> active = new ArrayList<>();

    public boolean isUnlocked(String rule) { return unlocked.contains(rule); }

    public boolean unlock(String rule) { return unlocked.add(rule); }

    public Set<String> getUnlocked() { return unlocked; }

    public List<String> getActive() { return active; }

    public boolean isActive(String rule) { return active.contains(rule); }

    /** Outcome of an equip attempt. */
    public enum Equip { OK, LOCKED, FULL, COMPOSITE, CONTAINED, FINAL }

    private int wornComposites() {
        int n = 0;
        for (String on : active) if (RuleRegistry.isComposite(on)) n++;
        return n;
    }

    /** Does the worn set contain the final law "rule_zhonglv"? */
    public boolean wearsFinalLaw() {
        return active.contains("rule_zhonglv");
    }

    /**
     * Containment: while the final law is worn, rule_lu and all composites
     * cannot be worn alongside it. Conversely, wearing any of them first bars
     * the way to the final law. One or the other, never both.
     */
    public Equip equip(String rule) {
        // A null rule, a rule not yet unlocked and a rule already worn all report LOCKED. There is
        // no separate status for these cases.
        if (rule == null || !unlocked.contains(rule) || active.contains(rule)) {
            return Equip.LOCKED;
        }
        boolean isFinal = "rule_zhonglv".equals(rule);
        boolean isContained = "rule_lu".equals(rule) || RuleRegistry.isComposite(rule);
        // Containment is checked before the slot cap, so a blocked rule reports CONTAINED or FINAL
        // even when every slot is also full.
        if (wearsFinalLaw() && isContained) return Equip.CONTAINED;   // final law seals them
        if (isFinal && (active.contains("rule_lu") || wornComposites() > 0)) {
            return Equip.FINAL;                                        // final law waits for them to fall
        }
        // The cap is read before the add, so the final law needs a free slot under the current
        // cap. Its two extra slots only exist once it is worn.
        if (active.size() >= maxActive()) return Equip.FULL;
        if (RuleRegistry.isComposite(rule) && wornComposites() >= MAX_COMPOSITES) return Equip.COMPOSITE;
        active.add(rule);
        return Equip.OK;
    }

    /** Convenience wrapper, true when the rule was worn. */
    public boolean activate(String rule) { return equip(rule) == Equip.OK; }

    /**
     * Removing the final law lowers the cap by two. Example: cap 4 with [rule_zhonglv, a, b, c]
     * worn; after removal the cap is 2 and c is recalled.
     */
    public boolean deactivate(String rule) {
        if (!active.remove(rule)) return false;
        recallExcess();
        return true;
    }

    /**
     * Unwears rules while more are worn than there are slots, newest-worn first.
     * The final law is never recalled. Call after any event that changed the cap.
     *
     * Recalls are also logged onto {@link #recallLog}.
     */
    public List<String> recallExcess() {
        List<String> removed = new ArrayList<>();
        // active.size() is checked again on every pass. Removing at i leaves earlier indexes
        // unchanged, so walking backwards is safe.
        for (int i = active.size() - 1; i >= 0 && active.size() > maxActive(); i--) {
            String r = active.get(i);
            if ("rule_zhonglv".equals(r)) continue;
            active.remove(i);
            recallLog.add(r);
            removed.add(r);
        }
        return removed;
    }

    /**
     * Log of involuntary recalls, kept for {@link #takeRecalled()}.
     */
    private final List<String> recallLog = new ArrayList<>();

    /** Drains the recall log. */
    public List<String> takeRecalled() {
        // When nothing was recalled, the result is an immutable empty list; otherwise it is a
        // fresh copy.
        if (recallLog.isEmpty()) return List.of();
        List<String> out = new ArrayList<>(recallLog);
        recallLog.clear();
        return out;
    }

    public void unlockAndActivate(String rule) {
        unlock(rule);
        // activate can still fail on containment or the composite limit, and that result is
        // ignored. The rule stays unlocked either way.
        if (active.size() < maxActive()) activate(rule);
    }

    /**
     * Example: extraSlots 1 with the final law worn gives 2 + 1 + 2 = 5.
     */
    public int maxActive() {
        // The final law adds two slots while it is worn.
        return MAX_ACTIVE + extraSlots + (isActive("rule_zhonglv") ? FINAL_SLOTS : 0);
    }

    private int extraSlots = 0;

    /**
     * Negative values clamp to 0, so the cap never drops below MAX_ACTIVE.
     */
    public void setExtraSlots(int extra) { this.extraSlots = Math.max(0, extra); }

    public int getExtraSlots() { return extraSlots; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag known = new ListTag();
        for (String s : unlocked) known.add(StringTag.m_129297_(s));
        tag.m_128365_("unlocked", known);
        ListTag on = new ListTag();
        for (String s : active) on.add(StringTag.m_129297_(s));
        tag.m_128365_("active", on);
        tag.m_128405_("extraSlots", extraSlots);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loading replaces the state rather than merging into it. The recall log is cleared so no
        // recall from before the load is reported.
        unlocked.clear();
        active.clear();
        recallLog.clear();
        extraSlots = tag.m_128451_("extraSlots");
        Tag known = tag.m_128423_("unlocked");
        if (known instanceof ListTag list) {
            for (Tag t : list) unlocked.add(t.m_7916_());
        }
        Tag on = tag.m_128423_("active");
        if (on instanceof ListTag list) {
            // Final law first, so its extra slots exist before the rest are worn.
            for (Tag t : list) {
                String s = t.m_7916_();
                // With the final law worn, any saved rule_lu or composite then gets CONTAINED and
                // is dropped.
                if ("rule_zhonglv".equals(s) && unlocked.contains(s)) equip(s);
            }
            for (Tag t : list) {
                String s = t.m_7916_();
                // The final law comes up again here and gets LOCKED because it is already worn.
                // Duplicate entries and rules that are not unlocked are dropped the same way.
                if (unlocked.contains(s)) equip(s);  // equip enforces cap + containment
            }
        }
        // Recall whatever no longer fits.
        recallExcess();
    }
}
