/*
 * Holds one player's xuezhai-ability state; only the unlock flag and use count are saved, under
 * "unlocked" and "uses", while the on/off flag and last-count tick stay in memory.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class XuezhaiAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** 使用次数 */
    private int uses = 0;
    /** 开启中 — 不存盘 */
    private boolean active = false;
    /** 上次结算tick — 不存盘 */
    private long lastCountTick = -1L;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getUses() { return uses; }
    public int addUse() { return ++this.uses; }
    public void setUses(int v) { this.uses = Math.max(0, v); }

    public boolean isActive() { return active; }
    public void setActive(boolean v) { this.active = v; }

    public long getLastCountTick() { return lastCountTick; }
    public void setLastCountTick(long v) { this.lastCountTick = v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("uses", uses);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        // Loading forces the ability off but leaves lastCountTick untouched, so whatever value it
        // held before the load remains; it starts at -1 only for a new instance.
        uses = Math.max(0, tag.m_128451_("uses"));
        // 读盘即关闭
        active = false;
    }
}
