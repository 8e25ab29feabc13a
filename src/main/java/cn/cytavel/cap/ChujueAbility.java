/*
 * Holds an unlock flag and a running execution count that round-trip through NBT. It also holds a
 * hint throttle value that serializeNBT never writes, so that value starts again at -1000 whenever
 * the object is rebuilt.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 处决能力状态：是否解锁与累计斩杀数。
 */
public class ChujueAbility implements INBTSerializable<CompoundTag> {

    /** 是否已解锁。 */
    private boolean unlocked = false;
    /** 累计斩杀数。 */
    private int executions = 0;
    /** 提示节流：不入 NBT。 */
    private transient int lastHint = -1000;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean v) {
        this.unlocked = v;
    }

    public int getExecutions() {
        return executions;
    }

    public void setExecutions(int v) {
        // Negative inputs become 0, the same floor that deserializeNBT applies to stored values.
        this.executions = Math.max(0, v);
    }

    /** 斩杀 +1。 */
    public void addExecution() {
        this.executions++;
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
        // Only these two keys are saved. The Java transient keyword has no effect on NBT, so
        // lastHint stays out of storage only because it is left out here.
        t.m_128379_("unlocked", unlocked);
        t.m_128405_("executions", executions);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        this.unlocked = t.m_128471_("unlocked");
        this.executions = Math.max(0, t.m_128451_("executions"));
    }
}
