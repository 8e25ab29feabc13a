/*
 * Holds one player's zheguang-ability state: the unlock flag and a backstab count are saved under
 * "unlocked" and "backstabs", while the last hint threshold stays in memory and is reset to -100
 * on each load.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class ZheguangAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** 背刺计数 */
    private int backstabs = 0;
    /** 上次提示阈值，transient。初始 -100 */
    private transient int lastHint = -100;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getBackstabs() { return backstabs; }
    public void setBackstabs(int v) { this.backstabs = Math.max(0, v); }
    /**
     * Increments without a cap and returns the new count; only setBackstabs and loading clamp
     * negatives to zero.
     */
    public int addBackstab() { return ++this.backstabs; }

    public int getLastHint() { return lastHint; }
    public void setLastHint(int v) { this.lastHint = v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("backstabs", backstabs);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        backstabs = Math.max(0, tag.m_128451_("backstabs"));
        // 读盘重置为初始值
        lastHint = -100;
    }
}
