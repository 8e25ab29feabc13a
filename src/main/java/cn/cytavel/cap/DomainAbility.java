/*
 * Stores the domain state: an unlock flag, a cooldown deadline in game ticks, a non-negative
 * mastery value, a set of banned entity types and a list of captured souls, each a type plus NBT.
 * addSoul keeps the soul list bounded through countOf, removeOldestOf and evictMostCommon, and all
 * three treat list order as capture order, oldest first. Loading replaces the collections instead
 * of merging into them.
 */
package cn.cytavel.cap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 领域展开状态：冷却、掌控度、禁止列表（按实体类型）、捕获的亡魂。
 */
public class DomainAbility implements INBTSerializable<CompoundTag> {

    /** 一条捕获的亡魂：实体类型 + 存档 NBT。 */
    public record SoulEntry(ResourceLocation type, CompoundTag nbt) {
    }

    /** 是否已解锁。 */
    private boolean unlocked = false;

    /** 冷却结束的游戏时刻；&lt; 此值时处于冷却。默认 0 = 可用。 */
    private long cooldownUntil = 0L;

    /** 掌控度（≥ 0）。 */
    private int masteryUses = 0;

    /** 被禁止的实体类型。 */
    private final Set<ResourceLocation> banned = new LinkedHashSet<>();

    /** 捕获的亡魂（按捕获顺序）。 */
    private final List<SoulEntry> souls = new ArrayList<>();

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean v) {
        this.unlocked = v;
    }

    public boolean isOnCooldown(long gameTime) {
        // The comparison is strict, so when gameTime equals cooldownUntil the ability is already
        // usable, and the default of 0 never counts as cooldown for non-negative times.
        return gameTime < cooldownUntil;
    }

    public long getCooldownUntil() {
        return cooldownUntil;
    }

    public void setCooldownUntil(long v) {
        this.cooldownUntil = v;
    }

    public List<SoulEntry> getSouls() {
        // Returns the live list, so callers that edit it bypass the limits that addSoul enforces.
        return souls;
    }

    public int getMasteryUses() {
        return masteryUses;
    }

    public void setMasteryUses(int v) {
        this.masteryUses = Math.max(0, v);
    }

    /** 掌控度增减，返回新值（已钳位到 ≥ 0）。 */
    public int addMasteryUse(int delta) {
        this.masteryUses = Math.max(0, this.masteryUses + delta);
        return this.masteryUses;
    }

    public boolean isBanned(ResourceLocation type) {
        return banned.contains(type);
    }

    public void setBanned(ResourceLocation type, boolean on) {
        if (on) {
            banned.add(type);
        } else {
            banned.remove(type);
        }
    }

    public Set<ResourceLocation> getBanned() {
        // Returns an unmodifiable copy, so bans change only through setBanned. The copy's
        // iteration order is unspecified, unlike the insertion order used when saving.
        return Set.copyOf(banned);
    }

    /**
     * 捕获一条亡魂。
     * 1) 该种只保留较新的 (perTypeCap-1) 条，多出的从最旧的开始丢；
     * 2) 总数达 cap → 反复踢掉“数量最多”的那一种的最旧一条；没有可踢的则放弃本条；
     * 3) 追加到列表末尾。
     */
    public void addSoul(ResourceLocation type, CompoundTag nbt, int cap, int perTypeCap) {
        // 1) 同种保留少量：只留较新的 (perTypeCap-1) 条
        int keep = Math.max(0, perTypeCap - 1);
        // Example with perTypeCap 3: keep is 2, so if four souls of this type are stored, the two
        // oldest are removed, and after the append the type holds three. A perTypeCap of 0 or 1
        // clears the type completely before the new soul is added.
        while (countOf(type) > keep) {
            removeOldestOf(type);
        }
        // 2) 总量满 → 踢“数量最多”的一种
        while (souls.size() >= cap) {
            if (!evictMostCommon()) {
                return; // 每种都只剩一条，无可踢则放弃此亡魂
            }
        }
        // 3) 追加到末尾
        souls.add(new SoulEntry(type, nbt.m_6426_()));
    }

    private int countOf(ResourceLocation type) {
        int c = 0;
        for (SoulEntry s : souls) {
            if (s.type().equals(type)) {
                c++;
            }
        }
        return c;
    }

    /** 删除该种最早捕获的一条（不动其余）。 */
    private void removeOldestOf(ResourceLocation type) {
        for (int i = 0; i < souls.size(); i++) {
            if (souls.get(i).type().equals(type)) {
                souls.remove(i);
                return;
            }
        }
    }

    /** 踢掉“数量最多”（平局取先出现）的一种的最旧一条。返回是否确实踢了一条。 */
    private boolean evictMostCommon() {
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        for (SoulEntry s : souls) {
            counts.merge(s.type(), 1, Integer::sum);
        }
        ResourceLocation victim = null;
        // Starting at 1 with a strict greater-than means only types with two or more entries
        // qualify. On a tie, the type met first in list order wins, because LinkedHashMap keeps
        // insertion order.
        int most = 1; // ≥2 才踢
        for (Map.Entry<ResourceLocation, Integer> e : counts.entrySet()) {
            if (e.getValue() > most) {
                most = e.getValue();
                victim = e.getKey();
            }
        }
        if (victim == null) {
            return false;
        }
        removeOldestOf(victim);
        return true;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("unlocked", unlocked);
        tag.m_128356_("cooldown", cooldownUntil);
        tag.m_128405_("mastery", masteryUses);
        ListTag banList = new ListTag();
        for (ResourceLocation rl : banned) {
            banList.add(StringTag.m_129297_(rl.toString()));
        }
        tag.m_128365_("banned", banList);
        ListTag list = new ListTag();
        for (SoulEntry s : souls) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("type", s.type().toString());
            e.m_128365_("nbt", s.nbt());
            list.add(e);
        }
        tag.m_128365_("souls", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.unlocked = tag.m_128471_("unlocked");
        this.cooldownUntil = tag.m_128454_("cooldown");
        this.masteryUses = Math.max(0, tag.m_128451_("mastery"));
        // Each collection is cleared before it is read, so earlier state never survives a load.
        this.banned.clear();
        ListTag banList = tag.m_128437_("banned", 8);
        for (int i = 0; i < banList.size(); i++) {
            ResourceLocation rl = ResourceLocation.m_135820_(banList.m_128778_(i));
            // Ids that fail to parse come back null and are skipped instead of aborting the load,
            // and soul entries below are handled the same way. Loaded souls are not checked
            // against any cap.
            if (rl != null) {
                banned.add(rl);
            }
        }
        this.souls.clear();
        ListTag list = tag.m_128437_("souls", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation rl = ResourceLocation.m_135820_(e.m_128461_("type"));
            if (rl != null) {
                souls.add(new SoulEntry(rl, e.m_128469_("nbt")));
            }
        }
    }
    
}
