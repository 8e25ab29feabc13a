/*
 * Turns the souls stored in a DomainAbility into friendly summoned entities around a domain
 * centre, and keeps them buffed while they stay inside it. summonAll shuffles a copy of the soul
 * list and checks each entry against the total, boss, per-type, panel-ban and blacklist limits.
 * Each entry that passes goes to spawn, which builds the entity from its saved NBT and picks a
 * random free spot. spawn then applies mastery and entry buffs, tags the owner in persistent data,
 * rewires the mob's goals, and only then adds the entity to the world. tickSummons is called later
 * with the returned UUIDs to refresh buffs and particles.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DomainAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 领域发动：把灵魂栏里的生物，按保存的样貌在领域内生成为「友方召唤物」。
 * 样貌 = 保存的原版 NBT。
 */
public class SummonManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Boss 类型标签 */
    public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("canjuanzhi", "bosses"));
    /**
     * Scoreboard team that glow puts every summoned mob on; it is created on first use and
     * coloured dark aqua.
     */
    public static final String SUMMON_TEAM = "cytavel_summons";
    /**
     * Each domain buff lasts 60 ticks per application, so it only persists while tickSummons keeps
     * reapplying it inside the radius.
     */
    private static final int DOMAIN_BUFF_TICKS = 60;

    /**
     * Returns the UUIDs of the entities actually added to the world, in spawn order; an empty soul
     * list gives an empty immutable list without touching the config.
     */
    public static List<UUID> summonAll(ServerPlayer owner, BlockPos center, int radius, DomainAbility ability) {
        // The shuffle below works on this local copy, not on the list returned by getSouls.
        List<DomainAbility.SoulEntry> pool = new ArrayList<>(ability.getSouls());
        if (pool.isEmpty()) return List.of();

        // Mastery is computed once here and the same bonus is passed to every spawn.
        Mastery.Bonus mastery = Mastery.of(ability.getMasteryUses());

        ServerLevel level = owner.m_284548_();
        // 抽选：先打乱顺序，再按各项上限依次生成
        Collections.shuffle(pool, new Random(level.f_46441_.m_188505_()));

        int maxTotal  = ModConfig.SUMMON_CAP.get();
        int maxBoss   = ModConfig.BOSS_CAP.get();
        int maxPerType = ModConfig.PER_TYPE_CAP.get();

        int bosses = 0, skipTotal = 0, skipType = 0, skipBoss = 0, skipBanned = 0, skipBlack = 0, skipFail = 0;
        Map<ResourceLocation, Integer> perType = new HashMap<>();
        List<UUID> out = new ArrayList<>();
        for (DomainAbility.SoulEntry se : pool) {
            // The total cap is checked first, so once it is reached every later entry counts as
            // skipTotal; with a cap of 3 and five spawnable souls, three appear and skipTotal is
            // 2.
            if (out.size() >= maxTotal)                                          { skipTotal++; continue; }
            if (ability.isBanned(se.type()))                                     { skipBanned++; continue; }
            if (isBlacklisted(se.type()))                                        { skipBlack++; continue; }
            boolean boss = isBoss(se.type());
            if (boss && bosses >= maxBoss)                                       { skipBoss++; continue; }
            if (perType.getOrDefault(se.type(), 0) >= maxPerType)                { skipType++; continue; }

            // A null result covers both an entity that could not be built and one the world
            // refused to add.
            Entity e = spawn(level, owner, center, radius, se, mastery);
            if (e == null)                                                       { skipFail++; continue; }
            out.add(e.m_20148_());
            perType.merge(se.type(), 1, Integer::sum);
            if (boss) bosses++;
        }
        LOGGER.info("cytavel: 抽选 pool={} 出={} 跳过[总数上限={} 同种上限={} Boss上限={} 面板禁止={} 黑名单={} 建不出来或被拒={}]",
                pool.size(), out.size(), skipTotal, skipType, skipBoss, skipBanned, skipBlack, skipFail);
        return out;
    }

    /**
     * The order matters: tags, goals and buffs are set before the entity is added to the world,
     * and a refused entity is dropped with null.
     */
    private static Entity spawn(ServerLevel level, ServerPlayer owner, BlockPos center, int radius,
                                DomainAbility.SoulEntry se, Mastery.Bonus mastery) {
        Entity e = buildEntity(level, se);
        if (e == null) {
            LOGGER.warn("cytavel: 这只建不出来，跳过 type={}", se.type());
            return null;
        }

        BlockPos pos = findSpawnPos(level, center, radius);
        // Adding 0.5 centres the entity on the chosen block; the yaw is random in [0, 360) and the
        // pitch is 0.
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360F, 0);

        if (e instanceof LivingEntity le) {
            le.m_21219_();
            applyMastery(le, mastery);
            // Health is set after applyMastery, so a raised maximum health starts full.
            le.m_21153_(le.m_21233_());

            // 出场缓冲：2 秒高等级抗性
            le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, false));
            applyDomainBuffs(le);
        }

        CompoundTag tag = e.getPersistentData();
        tag.m_128379_(SummonUtil.TAG_SUMMON, true);
        // These two persistent keys are what SummonUtil reads to recognise a summon and its owner.
        tag.m_128362_(SummonUtil.TAG_OWNER, owner.m_20148_());

        if (e instanceof Mob mob) {
            mob.m_21557_(false);
            mob.m_20331_(false);
            makeLoyal(mob, owner);
            mob.m_21530_();
            glow(level, mob);
        }

        // If the world rejects the entity, the goals and tags set above are lost along with it,
        // and summonAll counts it as a failure.
        if (!level.m_7967_(e)) {
            LOGGER.warn("cytavel: 生物被世界拒绝加入 type={}", se.type());
            return null;
        }
        level.m_8767_(ParticleTypes.f_123745_, e.m_20185_(), e.m_20186_() + 0.4, e.m_20189_(),
                30, 0.4, 0.5, 0.4, 0.01);
        level.m_5594_(null, e.m_20183_(), SoundEvents.f_12404_, SoundSource.HOSTILE,
                0.9F, 0.5F + level.f_46441_.m_188501_() * 0.3F);
        return e;
    }

    /**
     * Tries the registered type first and loads the saved fields onto a fresh instance; a
     * field-load error is only logged, and the entity still spawns.
     */
    private static Entity buildEntity(ServerLevel level, DomainAbility.SoulEntry se) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(se.type());
        if (type != null) {
            try {
                Entity e = type.m_20615_(level);
                if (e != null) {
                    // 按类型新建后套用保存的字段（去掉 id）；套用失败仍照常出场
                    CompoundTag load = se.nbt().m_6426_();
                    // The id is dropped because the type is already fixed by the registry lookup.
                    load.m_128473_("id");
                    // An empty tag after removing id means there is nothing to load, so the fresh
                    // default entity is used.
                    if (!load.m_128456_()) {
                        try { e.m_20258_(load); }
                        catch (RuntimeException ex) {
                            LOGGER.warn("cytavel: 身份字段套用失败 type={}（不影响出场）", se.type());
                        }
                    }
                    return e;
                }
            } catch (RuntimeException ex) {
                LOGGER.warn("cytavel: 类型新建失败 type={} {}", se.type(), ex.toString());
            }
        }
        // Reached when the type is unregistered, creation returned null, or creation threw; the
        // saved NBT is loaded with the soul's type as its id, and this can still return null.
        CompoundTag tag = se.nbt().m_6426_();
        tag.m_128359_("id", se.type().toString());
        Entity fallback = EntityType.m_20645_(tag, level, e -> e);
        if (fallback != null) LOGGER.info("cytavel: 这只走了兜底载入 type={}", se.type());
        return fallback;
    }

    /**
     * Strips the mob's own nearest-target and hurt-by target goals and replaces them with
     * owner-aware ones. In both selectors a lower number runs first: hunt at 0 and defend at 1,
     * the filtered nearest-target goal at 3, and in the movement selector melee at 2 and follow at
     * 4.
     */
    private static void makeLoyal(Mob mob, ServerPlayer owner) {
        UUID ownerId = owner.m_20148_();

        mob.f_21346_.m_262460_(goal ->
                goal instanceof NearestAttackableTargetGoal
             || goal instanceof HurtByTargetGoal);

        mob.f_21346_.m_25352_(0, new SummonGoals.HuntAngerGoal(mob, ownerId));
        mob.f_21346_.m_25352_(1, new SummonGoals.DefendOwnerGoal(mob, ownerId));

        // 把追踪范围调成配置的索敌半径
        AttributeInstance followRange = mob.m_21051_(Attributes.f_22277_);
        if (followRange != null) {
            double want = ModConfig.AGGRO_RADIUS.get();
            // The modifier adds the gap between the wanted radius and the value m_22115_ returns;
            // with 16 there and AGGRO_RADIUS 32 it adds +16, giving 32 before other modifiers.
            followRange.m_22118_(new AttributeModifier(UUID.randomUUID(), "cytavel_aggro",
                    want - followRange.m_22115_(), AttributeModifier.Operation.ADDITION));
        }

        // This checks targets with a random interval of 10 and without requiring sight or
        // reachability, admitting only what SummonUtil.isAttackableTarget accepts.
        mob.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(mob, LivingEntity.class, 10, false, false,
                e -> SummonUtil.isAttackableTarget(e, ownerId)));

        mob.f_21345_.m_25352_(4, new SummonGoals.FollowSummonerGoal(mob, ownerId));

        // A melee goal is added only if the mob has none, so mobs with their own melee behaviour
        // keep it.
        if (!hasMeleeGoal(mob)) {
            mob.f_21345_.m_25352_(2, new SummonGoals.SummonMeleeGoal(mob));
        }
    }

    private static boolean hasMeleeGoal(Mob mob) {
        // Any subclass of MeleeAttackGoal in the movement selector counts.
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof MeleeAttackGoal) return true;
        }
        return false;
    }

    private static void glow(ServerLevel level, Mob mob) {
        Scoreboard board = level.m_6188_();
        PlayerTeam team = board.m_83489_(SUMMON_TEAM);
        // The team is created once per scoreboard and reused by later spawns.
        if (team == null) {
            team = board.m_83492_(SUMMON_TEAM);
            team.m_83351_(ChatFormatting.DARK_AQUA);
        }
        board.m_6546_(mob.m_6302_(), team);
        mob.m_146915_(true);
    }

    /** 熟练度累积的属性加成 —— 生成时加一次 */
    private static void applyMastery(LivingEntity le, Mastery.Bonus mastery) {
        // A zero value or a key with no matching attribute is skipped, and so is an entity that
        // lacks that attribute.
        if (mastery == null) return;
        for (Map.Entry<String, Double> e : mastery.totals().entrySet()) {
            String key = e.getKey();
            double v = e.getValue();
            if (v == 0) continue;
            Attribute attr = masteryAttribute(key);
            if (attr == null) continue;
            AttributeInstance inst = le.m_21051_(attr);
            if (inst == null) continue;
            // The modifier UUID is derived from the key name, so the same key always yields the
            // same modifier id.
            inst.m_22118_(new AttributeModifier(
                    UUID.nameUUIDFromBytes(("cytavel_mastery_" + key).getBytes()),
                    "cytavel_mastery_" + key, v, masteryOperation(key)));
        }
    }

    /** 加成键名 ↔ 原版属性；未知键返回 null */
    private static Attribute masteryAttribute(String key) {
        return switch (key) {
            case "health"       -> Attributes.f_22276_;
            case "damage"       -> Attributes.f_22281_;
            case "armor"        -> Attributes.f_22284_;
            case "toughness"    -> Attributes.f_22285_;
            case "speed"        -> Attributes.f_22279_;
            case "attack_speed" -> Attributes.f_22283_;
            case "knockback"    -> Attributes.f_22278_;
            default -> null;
        };
    }

    /**
     * Keys listed in Mastery.FLAT add their value directly; all others scale the base, so 0.2 adds
     * 20% of the base value.
     */
    private static AttributeModifier.Operation masteryOperation(String key) {
        return Mastery.FLAT.contains(key)
                ? AttributeModifier.Operation.ADDITION
                : AttributeModifier.Operation.MULTIPLY_BASE;
    }

    /**
     * 给一只召唤物加领域强化：力量 / 抗性 / 速度（可在配置中关闭）。
     */
    private static void applyDomainBuffs(LivingEntity le) {
        // The amplifier comes from config, so a value of 0 means level I; the effects are ambient
        // and show no particles.
        if (!ModConfig.SUMMON_BUFFS.get()) return;
        int amp = ModConfig.SUMMON_BUFF_LEVEL.get();
        le.m_7292_(new MobEffectInstance(MobEffects.f_19600_, DOMAIN_BUFF_TICKS, amp, true, false)); // 力量
        le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, DOMAIN_BUFF_TICKS, amp, true, false)); // 抗性
        le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, DOMAIN_BUFF_TICKS, amp, true, false)); // 速度
    }

    /**
     * 巡检召唤物：冒粒子；仍在领域内的刷新领域强化，离开领域的让效果自然过期。
     */
    public static void tickSummons(ServerLevel level, List<UUID> summons, BlockPos center, int radius) {
        // Distances are compared squared against the block centre; radius 10 gives r2 = 100.
        double r2 = (double) radius * radius;
        double cx = center.m_123341_() + 0.5, cy = center.m_123342_() + 0.5, cz = center.m_123343_() + 0.5;
        for (UUID id : summons) {
            Entity e = level.m_8791_(id);
            // UUIDs that no longer resolve, or that point to a non-living or dead entity, are
            // skipped, so stale entries in the list are harmless.
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
            level.m_8767_(ParticleTypes.f_123746_, le.m_20185_(),
                    le.m_20186_() + le.m_20206_() + 0.15, le.m_20189_(),
                    1, 0.15, 0.10, 0.15, 0.005);
            // Summons outside the radius get only particles, and their last buffs run out within
            // 60 ticks.
            if (le.m_20275_(cx, cy, cz) <= r2) applyDomainBuffs(le);
        }
    }

    /** 领域内随机落点，而不是中心点直叠 —— 不然全领域的生物同一格；找不到就落在中心上方 */
    private static BlockPos findSpawnPos(ServerLevel level, BlockPos center, int radius) {
        // Up to 32 random tries. dx and dz fall in [-radius, radius], and corners outside the
        // circle are rejected; with radius 0 both are always 0.
        for (int i = 0; i < 32; i++) {
            int dx = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
            int dz = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
            if (dx * dx + dz * dz > radius * radius) continue;
            BlockPos p = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(center.m_123341_() + dx, 0, center.m_123343_() + dz));
            // The surface block and the one above it must both be empty so the entity has room to
            // stand.
            if (level.m_46859_(p) && level.m_46859_(p.m_7494_())) return p;
        }
        return center.m_7494_();
    }

    public static boolean isBoss(ResourceLocation type) {
        // An unregistered type is never treated as a boss.
        EntityType<?> et = ForgeRegistries.ENTITY_TYPES.getValue(type);
        return et != null && et.m_204039_(BOSSES);
    }

    private static boolean isBlacklisted(ResourceLocation type) {
        // Matching is on the full string id, such as namespace:path, exactly as written in config.
        return ModConfig.BOSS_BLACKLIST.get().contains(type.toString());
    }
}
