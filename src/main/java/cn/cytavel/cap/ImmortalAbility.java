/*
 * Keeps the immortality state: an unlock flag, a save count and a cooldown deadline, all written
 * to NBT. It also keeps three in-memory values for per-tick damage accumulation and an immunity
 * deadline. The saved fields pass through serializeNBT and deserializeNBT. The in-memory values
 * change only through their setters and are reset on every load.
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 「生命不灭」状态：保存次数 + {@code cooldownUntil} + 每 tick 承伤累计缓存。
 *
 * <p>{@link #tickStamp}/{@link #tickDamage}/{@link #immuneUntil} 只在存活期有效，不入 NBT。
 */
public class ImmortalAbility implements INBTSerializable<CompoundTag> {

    private boolean unlocked = false;
    private int saves = 0;
    /**
     * This is a game-tick deadline that is saved with the other two fields, so a cooldown survives
     * reloads, unlike immuneUntil.
     */
    private long cooldownUntil = 0L;

    /** 当前累计的 tick 序号（不入 NBT）。 */
    private transient long tickStamp = -1L;
    /** 当前 tick 已累计承伤（不入 NBT）。 */
    private transient float tickDamage = 0f;
    /** 免疫结束 tick（不入 NBT）。 */
    private transient long immuneUntil = 0L;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { unlocked = v; }

    public int getSaves() { return saves; }
    public void setSaves(int v) { this.saves = Math.max(0, v); }
    /** 保存 +1，返回新值。 */
    public int addSave() { return ++this.saves; }

    public long getCooldownUntil() { return cooldownUntil; }
    public void setCooldownUntil(long v) { cooldownUntil = v; }

    public long getTickStamp() { return tickStamp; }
    public void setTickStamp(long v) { tickStamp = v; }

    public float getTickDamage() { return tickDamage; }
    /**
     * Negative damage totals are stored as 0.
     */
    public void setTickDamage(float v) { tickDamage = Math.max(0f, v); }

    public long getImmuneUntil() { return immuneUntil; }
    public void setImmuneUntil(long v) { immuneUntil = v; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("unlocked", unlocked);
        t.m_128405_("saves", saves);
        t.m_128356_("cooldown", cooldownUntil);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        this.unlocked = t.m_128471_("unlocked");
        this.saves = Math.max(0, t.m_128451_("saves"));
        this.cooldownUntil = t.m_128454_("cooldown");
        // 临时缓存不入 NBT；重载后从干净状态计。
        this.tickStamp = -1L;
        this.tickDamage = 0f;
        this.immuneUntil = 0L;
    }
}
