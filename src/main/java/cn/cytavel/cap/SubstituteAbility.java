package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Substitute-slot personal state: unlocked, enabled switch, cooldown and use count.
 */
public class SubstituteAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** Master switch. Default on; saves without the key read as enabled. */
    private boolean enabled = true;
    /** Cooldown end tick, saved with the player. */
    private long cooldownUntil = 0L;
    /** Use count. */
    private int uses = 0;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { this.enabled = v; }

    public long getCooldownUntil() { return cooldownUntil; }
    public void setCooldownUntil(long v) { this.cooldownUntil = v; }
    /**
     * Resets to 0, the same value a new instance starts with.
     */
    public void clearCooldown() { this.cooldownUntil = 0L; }

    public int getUses() { return uses; }
    public void setUses(int v) { this.uses = Math.max(0, v); }
    public int addUse() { return ++this.uses; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128379_("enabled", enabled);
        tag.m_128356_("cooldown", cooldownUntil);
        tag.m_128405_("uses", uses);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        // A saved false still reads as false. Only a missing key falls back to true, which matches
        // the field default.
        enabled = !tag.m_128441_("enabled") || tag.m_128471_("enabled"); // missing key = default on
        cooldownUntil = tag.m_128454_("cooldown");
        // A negative stored count reads back as 0. cooldownUntil is taken as saved, with no clamp.
        uses = Math.max(0, tag.m_128451_("uses"));
    }
}
