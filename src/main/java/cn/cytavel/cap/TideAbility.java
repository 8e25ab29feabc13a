/*
 * Holds one player's tide-ability state: unlock flag, use count, current boost stack count and the
 * tick of the last kill, saved under "unlocked", "uses", "stacks" and "lastKill" and restored in
 * deserializeNBT.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class TideAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** 使用次数 */
    private int uses = 0;
    /** 当前增幅层数 */
    private int stacks = 0;
    /**
     * Kept as a long and saved as-is; unlike the counters it is neither clamped nor checked.
     */
    private long lastKillTick = 0L;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getUses() { return uses; }
    public void setUses(int v) { this.uses = Math.max(0, v); }
    public int addUse() { return ++this.uses; }

    public int getStacks() { return stacks; }
    /**
     * Clamps to zero, so setStacks(-2) stores 0; loading clamps a stored negative the same way.
     */
    public void setStacks(int v) { this.stacks = Math.max(0, v); }

    public long getLastKillTick() { return lastKillTick; }
    public void setLastKillTick(long v) { this.lastKillTick = v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("uses", uses);
        tag.m_128405_("stacks", stacks);
        tag.m_128356_("lastKill", lastKillTick);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        uses = Math.max(0, tag.m_128451_("uses"));
        stacks = Math.max(0, tag.m_128451_("stacks"));
        lastKillTick = tag.m_128454_("lastKill");
    }
}
