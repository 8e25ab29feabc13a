/*
 * Holds one player's shihun-ability state (unlock flag, use count and accumulated healed amount)
 * and round-trips it through a CompoundTag under "unlocked", "uses" and "healed".
 */
package cn.cytavel.cap;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class ShihunAbility implements INBTSerializable<CompoundTag> {
    private boolean unlocked = false;
    /** 使用次数 */
    private int uses = 0;
    /** 累计回复HP */
    private double healed = 0.0;

    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean v) { this.unlocked = v; }

    public int getUses() { return uses; }
    public int addUse() { return ++this.uses; }
    public void setUses(int v) { this.uses = Math.max(0, v); }

    public double getHealed() { return healed; }
    /**
     * Adds v but clamps the total at zero, so a negative v cannot push it below 0: with 3.0
     * healed, addHealed(-5.0) leaves 0.0.
     */
    public void addHealed(double v) { this.healed = Math.max(0, this.healed + v); }
    public void setHealed(double v) { this.healed = Math.max(0, v); }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128405_("uses", uses);
        tag.m_128347_("healed", healed);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        unlocked = tag.m_128471_("unlocked");
        uses = Math.max(0, tag.m_128451_("uses"));
        // Stored values are clamped on load the same way.
        healed = Math.max(0, tag.m_128459_("healed"));
    }
}
