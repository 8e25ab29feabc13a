/*
 * Holds one player's shadow-ability state and converts it to and from a CompoundTag: the unlock
 * flag, use count and cooldown end value are saved under "unlocked", "uses" and "cooldown", while
 * the shadowing flag lives only in memory.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class ShadowAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** 使用次数 */
    private int uses = 0;
    /** 冷却结束时间 */
    private long cooldownUntil = 0L;
    /** 状态标记 — transient，不存盘 */
    private transient boolean shadowing = false;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getUses() { return uses; }
    /**
     * Negative input is clamped to zero, so setUses(-3) stores 0; addUse, by contrast, increments
     * without a bound and returns the new count.
     */
    public void setUses(int v) { this.uses = Math.max(0, v); }
    public int addUse() { return ++this.uses; }

    public long getCooldownUntil() { return cooldownUntil; }
    public void setCooldownUntil(long v) { this.cooldownUntil = v; }

    public boolean isShadowing() { return shadowing; }
    public void setShadowing(boolean v) { this.shadowing = v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("uses", uses);
        tag.m_128356_("cooldown", cooldownUntil);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        // Loading clamps a negative stored count the same way.
        uses = Math.max(0, tag.m_128451_("uses"));
        cooldownUntil = tag.m_128454_("cooldown");
        // transient，读盘永远从清态起
        shadowing = false;
    }
}
