/*
 * Tracks an unlock flag and a non-negative steal count, both saved to NBT. It also keeps a hint
 * throttle value in memory only, which starts at -1000 each time the object is created.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 夺璀能力状态：是否解锁与累计偷取次数。
 */
public class DuocuiAbility implements INBTSerializable<CompoundTag> {

    /** 是否已解锁。 */
    private boolean unlocked = false;
    /** 累计偷取次数。 */
    private int steals = 0;
    /** 提示节流：不入 NBT。 */
    private transient int lastHint = -1000;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean v) {
        this.unlocked = v;
    }

    public int getSteals() {
        return steals;
    }

    public void setSteals(int v) {
        // Floors negative values at 0, matching the clamp that deserializeNBT applies when reading
        // steals.
        this.steals = Math.max(0, v);
    }

    /** 偷取 +1。 */
    public void addSteal() {
        this.steals++;
    }

    public int getLastHint() {
        return lastHint;
    }

    public void setLastHint(int v) {
        this.lastHint = v;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        // lastHint is not written here, so a reload leaves it at its initial value.
        t.m_128379_("unlocked", unlocked);
        t.m_128405_("steals", steals);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        this.unlocked = t.m_128471_("unlocked");
        this.steals = Math.max(0, t.m_128451_("steals"));
    }
}
