/*
 * Keeps an unlock flag and a non-negative counter, and saves both to NBT under the keys unlocked
 * and count.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 对战能力状态：是否解锁与累计计数。
 */
public class CombatAbility implements INBTSerializable<CompoundTag> {

    /** 是否已解锁。 */
    private boolean unlocked = false;
    /** 累计计数。 */
    private int count = 0;

    public boolean isUnlocked() { return unlocked; }

    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getCount() { return count; }

    /**
     * Clamps to 0 so that this setter cannot leave a negative count, while addCount has no upper
     * bound.
     */
    public void setCount(int v) { this.count = Math.max(0, v); }

    /** 计数 +1。 */
    public void addCount() { this.count++; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("unlocked", unlocked);
        t.m_128405_("count", count);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        this.unlocked = t.m_128471_("unlocked");
        // A negative stored count reads back as 0.
        this.count = Math.max(0, t.m_128451_("count"));
    }

}
