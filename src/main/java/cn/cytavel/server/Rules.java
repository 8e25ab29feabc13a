/*
 * Applies rule abilities on the server. onTick runs one pass for each server player every 10
 * ticks, and Forge event handlers adjust damage, drops, falls, spawns, explosions, crops, fishing
 * and container clicks. Each pass checks the lawless dimension first. It then strips modifiers for
 * rules that are off and removes the conditional ones, and the apex, single-rule and pair passes
 * re-apply only what still holds, so an effect whose condition ends is undone within one pass.
 * Per-player state sits in static maps keyed by the player's UUID: level-time timers, cooldowns,
 * and lists of entities given modifiers, muting or m_21557_(true). The logout and server-stopping
 * handlers release that state.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.RuleAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 规则能力的服务端结算：玩家被动每 10 tick 结算一次，其余效果挂在各事件上。
 */
public final class Rules {

    /**
     * Used only by the server-start check that warns when the configured lawless dimension matches
     * no loaded level.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every member is static, so nothing needs an instance; the handlers are reached as static
     * event subscribers.
     */
    private Rules() {}

    /**
     * A name-based UUID is the same on every run for the same string. stripZhiSlow can therefore
     * remove exactly the speed modifier that slowNearby added, and re-adding under the same id
     * replaces the old modifier instead of stacking a second one.
     */
    private static final UUID SLOW_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_zhi:slow".getBytes());
    /**
     * Partner of SLOW_ID for the attack-speed attribute f_22283_. Both are added and removed
     * together for each enemy in ZHI_SLOWED.
     */
    private static final UUID ATTACK_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_zhi:attack".getBytes());
    /**
     * Player UUID → game time of the last kill that onDeath credited to that player. raging reads
     * it for the spawn exemption, and wuhenApex reads it for its 60-tick movement bonus.
     */
    private static final Map<UUID, Integer> LAST_KILL = new HashMap<>();
    /**
     * Remembers whether the player was already flagged as being in the lawless dimension. Map.put
     * returns the previous value, so the entry message is shown only when the flag changes from
     * false or absent to TRUE, not on every pass.
     */
    private static final Map<UUID, Boolean> LAWLESS = new HashMap<>();
    /**
     * Written by onHurt after the lawless check, even when the hit is later reduced to zero.
     * onDeal reads it to grant the rule_ting counter bonus for 60 ticks after being hurt.
     */
    private static final Map<UUID, Integer> LAST_HURT = new HashMap<>();
    /** 施放者 → 身上挂着“滞”减速修饰的敌人 */
    private static final Map<UUID, List<LivingEntity>> ZHI_SLOWED = new HashMap<>();
    /** 因“默”而静音的玩家 */
    private static final Set<UUID> MUTED = new HashSet<>();
    /** 施放者 → 被“默·停”静音的生物（本就静音的不在其中） */
    private static final Map<UUID, List<LivingEntity>> HUSHED = new HashMap<>();
    /**
     * A fixed UUID for the rule_sheng max-health modifier. The tick pass removes and re-adds it,
     * and reconcile strips it once rule_sheng is off.
     */
    private static final UUID SHENG_HP_ID = UUID.fromString("6f1c9d42-8a37-4e51-9c0b-2d7f5a10b3e8");

    // ===================== 冻结（停） =====================
    private static final Map<UUID, Integer> FREEZE_UNTIL = new HashMap<>();
    /**
     * Cooldown end time shared by startFreeze and beginStop. Each one checks it and each one sets
     * it, so triggering either delays the other: startFreeze sets a configured number of seconds ×
     * 20, and beginStop sets 600 ticks.
     */
    private static final Map<UUID, Integer> FREEZE_READY = new HashMap<>();

    // ===================== 止 + 停 =====================
    private static final Map<UUID, Integer> STOP_UNTIL = new HashMap<>();
    /**
     * Caster → mobs that stopTime put under m_21557_(true). releaseStop and releaseAllStopped call
     * m_21557_(false) only on these mobs, so mobs with that flag from any other source are left
     * alone.
     */
    private static final Map<UUID, List<LivingEntity>> STOPPED = new HashMap<>();

    // ===================== 融合修饰 =====================
    private static final UUID SU_MOVE_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_su:move".getBytes());
    /**
     * reconcile strips both rule_su modifiers when rule_su is no longer on; suSpeed re-applies
     * them on each pass while it is on.
     */
    private static final UUID SU_HASTE_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_su:haste".getBytes());
    /**
     * These four fusion modifiers are stripped from the player at the start of every pass by
     * stripFusionModifiers. Their passes re-add them only while the condition holds (in water,
     * sneaking, in rain, or inside the freeze window), so the bonus ends within one pass after the
     * condition does.
     */
    private static final UUID LIU_WATER_ID = UUID.nameUUIDFromBytes("canjuanzhi:fusion_liu:water".getBytes());
    private static final UUID QIAN_SNEAK_ID = UUID.nameUUIDFromBytes("canjuanzhi:fusion_qian:sneak".getBytes());
    private static final UUID ZHOU_RAIN_ID = UUID.nameUUIDFromBytes("canjuanzhi:fusion_zhou:rain".getBytes());
    private static final UUID XU_WINDOW_ID = UUID.nameUUIDFromBytes("canjuanzhi:fusion_xu:window".getBytes());

    /** 空中下落时记录的水平速度，落地时按比例保留。 */
    private static final Map<UUID, Vec3> AIR_SPEED = new HashMap<>();
    /** 右键带战利品表的容器后，等待下一次结算时取出其中最值钱的一件。 */
    private record PendingLoot(BlockPos pos, String dimension, int until) {}
    /**
     * At most one pending container per player, so a newer click replaces the older one. lockPass
     * removes the entry on its first run whether or not it takes an item.
     */
    private static final Map<UUID, PendingLoot> PENDING_LOOT = new HashMap<>();
    /**
     * Game time at which lockPass may take another item for this player; it is set from the
     * FUSION_SUO_COOLDOWN seconds × 20.
     */
    private static final Map<UUID, Integer> LOCK_READY = new HashMap<>();
    /**
     * Key in the player's persistent data that counts items smelted by forgeOne since the last
     * fuel item was used. It is carried across furnaces and across passes.
     */
    private static final String SMELT_TALLY = "canjuanzhi_smelt_tally";

    // ===================== 合一大招 =====================
    private static final UUID FENGYU_RAIN_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_fengyu:rain".getBytes());
    /**
     * Like FENGYU_RAIN_ID, this is stripped from the player on every pass and re-added by
     * fengyuApex only while the level reports rain at the player.
     */
    private static final UUID FENGYU_HASTE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_fengyu:haste".getBytes());
    /**
     * Applied to the caster's own summons rather than to the caster. They are tracked in
     * FENGYU_SUMMONS so stripSummonBuff can remove them.
     */
    private static final UUID FENGYU_SUMMON_MOVE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_fengyu:summon_move".getBytes());
    /**
     * Attack-speed partner of FENGYU_SUMMON_MOVE_ID, applied and removed together with it.
     */
    private static final UUID FENGYU_SUMMON_HASTE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_fengyu:summon_haste".getBytes());
    /**
     * Caster → summons buffed on the last fengyu pass. It is stored only when at least one summon
     * was buffed, and it is rebuilt from scratch on each pass.
     */
    private static final Map<UUID, List<LivingEntity>> FENGYU_SUMMONS = new HashMap<>();
    /**
     * Base wuhen movement bonus. Like the sneak and kill ids, it is stripped every pass by
     * stripFusionModifiers and re-added by wuhenApex.
     */
    private static final UUID WUHEN_MOVE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_wuhen:move".getBytes());
    /**
     * Uses the same config value as the rule_su+rule_mo sneak bonus but a different id, so both
     * modifiers can sit on the player at once.
     */
    private static final UUID WUHEN_SNEAK_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_wuhen:sneak".getBytes());
    /**
     * Applied only within 60 ticks of the player's last credited kill, as read from LAST_KILL.
     */
    private static final UUID WUHEN_KILL_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_wuhen:kill".getBytes());
    /**
     * Goes on enemies' f_22277_ attribute, not on the player. Each affected enemy is recorded in
     * COMPOSITE_FOES so the next pass can remove it.
     */
    private static final UUID WUHEN_NOTICE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_wuhen:notice".getBytes());
    /**
     * Health-scaled slow applied by shuangtianApex and removed from all tracked foes by
     * stripCompositeFoes.
     */
    private static final UUID SHUANGTIAN_SLOW_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_shuangtian:slow".getBytes());
    // 霜天：范围内敌人累积寒气层数，满层后冰封一段时间；离开范围的目标寒气逐步衰减
    private static final UUID SHUANGTIAN_FREEZE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_shuangtian:freeze".getBytes());
    /**
     * Used with ADDITION −1.0 in holdFrozen, alongside the −1.0 MULTIPLY_TOTAL movement modifier
     * under SHUANGTIAN_FREEZE_ID.
     */
    private static final UUID SHUANGTIAN_FREEZE_JUMP_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_shuangtian:freeze_jump".getBytes());
    /** 寒气层数：受害者 → (施放者, 层数) */
    private record FrostMark(UUID owner, int stacks) {}
    /**
     * Keyed by victim, so one victim holds a single stack count. shuangtianFreeze adds to the
     * existing count whatever its previous owner was, then stores it under the caster who added
     * last. Decay and releaseFrost affect only the entries owned by the caster in question.
     */
    private static final Map<UUID, FrostMark> SHUANGTIAN_FROST = new HashMap<>();
    /** 冰封表：受害者 → 解冻 tick */
    private static final Map<UUID, Integer> SHUANGTIAN_FROZEN = new HashMap<>();
    /** 施放者 → 被其冰封的实体 */
    private static final Map<UUID, List<LivingEntity>> SHUANGTIAN_STOPPED = new HashMap<>();
    /**
     * Game time when zhanzuiApex may strike again. It is set only when a target was actually hit.
     */
    private static final Map<UUID, Integer> ZHANZUI_SLASH_READY = new HashMap<>();
    /**
     * Game time when the shanyue last-stand clamp in onHurtShanyue can trigger again.
     */
    private static final Map<UUID, Integer> SHANYUE_READY = new HashMap<>();
    /**
     * Kill stacks from onDeath, capped by COMP_SHANYUE_KILL_STACKS. They are read by onHurtShanyue
     * and expire according to SHANYUE_STACKS_UNTIL.
     */
    private static final Map<UUID, Integer> SHANYUE_STACKS = new HashMap<>();
    /**
     * Expiry time of the stacks, refreshed to now + 60 ticks on every counted kill. shanyueApex
     * clears both maps once it passes.
     */
    private static final Map<UUID, Integer> SHANYUE_STACKS_UNTIL = new HashMap<>();
    /**
     * Applied as ADDITION 1.0 on attribute f_22278_ while the shanyue apex runs, and stripped
     * every pass with the other fusion modifiers.
     */
    private static final UUID SHANYUE_KNOCKBACK_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_shanyue:knockback".getBytes());
    /**
     * Enemy-side youyu modifiers. The slow, haste and notice ids all go on enemies and are
     * recorded in COMPOSITE_FOES for removal on the next pass.
     */
    private static final UUID YOUYU_SLOW_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_youyu:slow".getBytes());
    private static final UUID YOUYU_HASTE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_youyu:haste".getBytes());
    private static final UUID YOUYU_NOTICE_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_youyu:notice".getBytes());
    /**
     * The two ally modifiers go on allied players and the caster's summons. They are tracked in
     * YOUYU_ALLIES separately from the enemy list.
     */
    private static final UUID YOUYU_ALLY_ATTACK_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_youyu:ally_attack".getBytes());
    private static final UUID YOUYU_ALLY_ARMOR_ID = UUID.nameUUIDFromBytes("canjuanzhi:comp_youyu:ally_armor".getBytes());
    /**
     * Caster → allies buffed on the last youyu pass. It is rebuilt each pass and stored only when
     * non-empty.
     */
    private static final Map<UUID, List<LivingEntity>> YOUYU_ALLIES = new HashMap<>();
    /** 施放者 → 被合一大招（霜天、无痕、幽域）挂上减益修饰的敌人 */
    private static final Map<UUID, List<LivingEntity>> COMPOSITE_FOES = new HashMap<>();

    /**
     * Pool for onFished. Each bonus catch is picked uniformly at random from this list, so an item
     * listed here is as likely as any other.
     */
    private static final List<Item> GOOD_CATCH = List.of(Items.f_42656_, Items.f_42450_, Items.f_42612_, Items.f_42416_,
            Items.f_42417_, Items.f_42695_, Items.f_42529_, Items.f_42528_);

    // ===================== 玩家被动 =====================

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires at both START and END. Keeping only END makes each pass run once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Filters out client-side players, because all the state and world edits here belong on
        // the server.
        if (!(event.player instanceof ServerPlayer player)) return;
        // A pass runs on every 10th tick of the player's own counter. This is why most effects
        // below last 15 or 30 ticks: they outlive the gap to the next pass. A 30-tick effect
        // applied at tick 100 is refreshed at 110, before it runs out.
        if (player.f_19797_ % 10 != 0) return;
        // Inside the lawless dimension, without rule_zhonglv, everything is stripped and the pass
        // stops. With rule_zhonglv, the pass continues and a one-time notice is shown.
        if (inLawless(player)) {
            if (!wearsFinalLaw(player)) {
                enterLawless(player);
                return;
            }
            // put returns the previous flag, so the rule_zhonglv message appears once per entry
            // and not on every pass.
            if (!Boolean.TRUE.equals(LAWLESS.put(player.m_20148_(), Boolean.TRUE))) {
                player.m_5661_(Component.m_237115_("canjuanzhi.msg.lawless_final"), true);
            }
        } else {
            // Resetting to FALSE outside the dimension lets the notice show again on the next
            // entry.
            LAWLESS.put(player.m_20148_(), Boolean.FALSE);
        }
        // A player without the capability gets no pass at all, including none of the stripping
        // below.
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null) return;
        // The order matters. reconcile removes leftovers from rules that are now off, and the two
        // strip calls drop the conditional modifiers. After that, only the passes below that still
        // apply can put them back.
        reconcile(player, data);
        stripFusionModifiers(player);
        stripCompositeBuffs(player);
        // Stripping has already run at this point, so a player whose last rule was just removed
        // loses its modifiers even though no pass follows.
        if (data.getActive().isEmpty()) return;
        ServerLevel level = player.m_284548_();
        // Apex handlers run before the rule_lu interval gate, so composites keep the 10-tick
        // cadence even when rule_lu slows the other passes.
        compositeApex(data, player, level);
        // 全卷：被动按配置间隔结算
        if (on(data, "rule_lu")
                && player.f_19797_ % Math.max(5, ModConfig.ALL_RULES_INTERVAL.get()) != 0) return;
        // With rule_lu active, the passes from here on run only when the tick count is a multiple
        // of max(5, ALL_RULES_INTERVAL) as well as of 10. For example, an interval of 40 runs them
        // every 40 ticks, and an interval of 15 runs them every 30 ticks, the first multiple of
        // both.
        if (on(data, "rule_zhi")) slowNearby(player, level);
        if (on(data, "rule_mo")) exposeNoisy(player, level);
        if (on(data, "rule_yan") || fused(data, "rule_yan", "rule_mo")) fireGrace(player);
        if (on(data, "rule_chao")) liquidGrace(player);
        if (on(data, "rule_zhong")) lightGravity(player, level);
        // Skipped when rule_yun is fused with rule_ting, because clearSky clears rain under that
        // fusion, and the two would otherwise undo each other.
        if (on(data, "rule_yun") && !fused(data, "rule_yun", "rule_ting")) bringRain(player, level);
        if (fused(data, "rule_chao", "rule_zhi")) bogWalk(player, level);
        if (fused(data, "rule_chao", "rule_yan")) steamDrag(player);
        if (fused(data, "rule_chao", "rule_mo")) deepHide(player);
        if (fused(data, "rule_chao", "rule_zhong")) buoyancy(player);
        if (fused(data, "rule_chao", "rule_yun")) floodSeason(player);
        if (fused(data, "rule_chao", "rule_ding")) freeze(player, level);
        if (fused(data, "rule_chao", "rule_sheng")) swampSpread(player, level);
        if (fused(data, "rule_zhi", "rule_yan")) emberField(player, level);
        if (fused(data, "rule_zhi", "rule_zhong")) suspend(player, level);
        if (fused(data, "rule_zhi", "rule_yun")) mist(player, level);
        if (fused(data, "rule_zhi", "rule_ding")) sluiceGate(player, level);
        if (fused(data, "rule_zhi", "rule_sheng")) shackle(player, level);
        if (fused(data, "rule_yan", "rule_ding")) hearth(player, level);
        if (fused(data, "rule_yan", "rule_mo")) carryLight(player, level);
        if (fused(data, "rule_yun", "rule_sheng")) grow(player, level);
        if (fused(data, "rule_mo", "rule_zhong")) featherFall(player);
        if (fused(data, "rule_mo", "rule_yun")) voidSilence(player, level);
        if (fused(data, "rule_mo", "rule_ding")) deadSilence(player, level);
        if (fused(data, "rule_mo", "rule_sheng")) untraceable(player, level);
        if (fused(data, "rule_zhong", "rule_yun")) hail(player, level);
        if (fused(data, "rule_yun", "rule_ding")) eaves(player, level);
        // Runs every pass in which the gate above passed. It handles the pair fusions whose only
        // job is to put an effect on nearby enemies.
        environmentDebuffs(data, player, level);
        // stopTime needs the window opened by beginStop in onHurt. When the fusion is not held,
        // any stopped mobs are released at once instead of waiting for the window to end.
        if (fused(data, "rule_zhi", "rule_ting")) {
            stopTime(player, level);
        } else {
            releaseStop(player);
        }
        if (fused(data, "rule_ting", "rule_zhong")) holdGravity(player, level);
        if (on(data, "rule_luck")) luckPass(player, level);
        if (on(data, "rule_xi")) xiPass(player, level);
        if (on(data, "rule_su")) suPass(player, level);
        if (on(data, "rule_sheng")) {
            // The modifier is removed before it is added, so the add never meets an existing
            // modifier with the same id, and a changed config value takes effect on the next pass.
            // MULTIPLY_TOTAL 0.5 turns a maximum of 20 into 30.
            AttributeInstance life = player.m_21051_(Attributes.f_22276_);
            if (life != null) {
                life.m_22120_(SHENG_HP_ID);
                life.m_22118_(new AttributeModifier(SHENG_HP_ID, "rule_sheng",
                        Math.max(0.0, ModConfig.RULE_SHENG_MAX_HP.get()),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            // Healing comes every 40 ticks (every fourth pass). Below half health the amount is
            // multiplied by at least 1: with a regen of 1.0 and a multiplier of 2.5, a player on 8
            // of 20 health heals 2.5.
            if (player.f_19797_ % 40 == 0 && player.m_21223_() < player.m_21233_()) {
                double heal = ModConfig.RULE_SHENG_REGEN.get();
                if (player.m_21223_() < player.m_21233_() * 0.5F) {
                    heal *= Math.max(1.0, ModConfig.RULE_SHENG_LOW_HP_MULT.get());
                }
                player.m_5634_((float) heal);
            }
        }
        // on(data, "rule_lu") is also true when rule_zhonglv is active, so holders of either skip
        // this ice walk and the chill that goes with it.
        if (fused(data, "rule_chao", "rule_ting") && !on(data, "rule_lu")) {
            iceWalk(player, level);
            for (LivingEntity chilled : enemies(level, player, 8.0)) {
                chilled.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, true, false, false));
            }
        }
        if (fused(data, "rule_yan", "rule_ting")) quench(player, level);
        if (fused(data, "rule_mo", "rule_ting")) hush(player, level);
        if (fused(data, "rule_yun", "rule_ting")) clearSky(player, level);
        if (fused(data, "rule_ding", "rule_ting")) solidify(player, level);
        // Runs whenever rule_ting is on. It uses the FREEZE_UNTIL window that onHurt opens through
        // startFreeze, and drops the entry once it expires.
        if (on(data, "rule_ting")) tickFreeze(player, level);
        if (fused(data, "rule_luck", "rule_ding")) lockPass(player, level);
        if (fused(data, "rule_xi", "rule_chao")) sailPass(player);
        if (fused(data, "rule_xi", "rule_zhi")) slickPass(player, level);
        if (fused(data, "rule_xi", "rule_yan")) flarePass(player, level);
        // Both fusions go through one slipPass call, so when both are held the push is the larger
        // of the two configured values, not the sum of two pushes.
        boolean feng = fused(data, "rule_xi", "rule_mo");
        boolean chuan = fused(data, "rule_xi", "rule_ding");
        if (feng || chuan) slipPass(player, level, feng, chuan);
        if (fused(data, "rule_xi", "rule_zhong")) cushionPass(player, level);
        if (fused(data, "rule_xi", "rule_yun")) eavesPass(player, level);
        if (fused(data, "rule_xi", "rule_ding")) unstickPass(player, level);
        if (fused(data, "rule_su", "rule_chao")) flowPass(player, level);
        if (fused(data, "rule_su", "rule_zhi")) gapPass(player, level);
        if (fused(data, "rule_su", "rule_yan")) blazePass(player, level);
        if (fused(data, "rule_su", "rule_mo")) sneakPass(player);
        if (fused(data, "rule_su", "rule_zhong")) leapPass(player);
        if (fused(data, "rule_su", "rule_yun")) rushPass(player, level);
        if (fused(data, "rule_su", "rule_ding")) forgePass(player, level);
        if (fused(data, "rule_su", "rule_sheng")) breedPass(player, level);
        if (fused(data, "rule_su", "rule_ting")) clockPass(player);
        if (fused(data, "rule_xi", "rule_su")) stridePass(player);
    }

    // ===================== 常用工具 =====================

    private static boolean on(
            RuleAbility data,
            String rule) {
        // A rule counts as on when it is active itself, when rule_lu or rule_zhonglv is active
        // (either one turns every rule on), or when any active composite lists it as a member.
        if (data.isActive(rule) || data.isActive("rule_lu") || data.isActive("rule_zhonglv")) return true;
        for (String composite : RuleRegistry.compositesOfMember(rule)) {
            if (data.isActive(composite)) return true;
        }
        return false;
    }

    /**
     * Composites are triggered only by being active themselves or by rule_zhonglv. rule_lu does
     * not trigger them.
     */
    private static boolean apex(RuleAbility data, String composite) {
        return data.isActive(composite) || data.isActive("rule_zhonglv");
    }

    /**
     * Map.of is immutable. A composite id with no entry here is skipped by compositeApex rather
     * than raising an error.
     */
    private static final Map<String,
            BiConsumer<ServerPlayer, ServerLevel>> COMPOSITE_APEX = Map.of(
            "rule_c_fengyu", Rules::fengyuApex,
            "rule_c_shuangtian", Rules::shuangtianApex,
            "rule_c_wuhen", Rules::wuhenApex,
            "rule_c_zhanzui", Rules::zhanzuiApex,
            "rule_c_shanyue", Rules::shanyueApex,
            "rule_c_youyu", Rules::youyuApex);

    private static void compositeApex(RuleAbility data, ServerPlayer player, ServerLevel level) {
        // Handlers run in the order RuleRegistry.composites() gives, once for each composite that
        // apex accepts.
        for (RuleRegistry.Composite composite : RuleRegistry.composites()) {
            if (!apex(data, composite.id())) continue;
            BiConsumer<ServerPlayer, ServerLevel> handler = COMPOSITE_APEX.get(composite.id());
            if (handler != null) handler.accept(player, level);
        }
    }

    /**
     * Because on() is true for every rule under rule_lu or rule_zhonglv, every pair counts as
     * fused for those holders.
     */
    private static boolean fused(
            RuleAbility data,
            String a,
            String b) {
        return on(data, a) && on(data, b);
    }

    /**
     * 全卷/终律把影响半径整体放大；半血以下继续放大。
     */
    private static double scaled(
            ServerPlayer player,
            double base) {
        // The two scales multiply. With base 8, an ALL_RULES_RADIUS_SCALE of 1.5, health below
        // half and an ALL_RULES_LOW_HP_SCALE of 1.2, the radius becomes 8 × 1.5 × 1.2 = 14.4.
        // Holders of neither rule get the base unchanged.
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null) return base;
        boolean all = data.isActive("rule_lu");
        boolean fin = data.isActive("rule_zhonglv");
        if (!all && !fin) return base;
        double scale = 1.0;
        if (all) scale *= ModConfig.ALL_RULES_RADIUS_SCALE.get();
        if (fin) scale *= ModConfig.FINAL_LAW_RADIUS_SCALE.get();
        if (player.m_21223_() < player.m_21233_() * 0.5f) {
            if (all) scale *= ModConfig.ALL_RULES_LOW_HP_SCALE.get();
            if (fin) scale *= ModConfig.FINAL_LAW_LOW_HP_SCALE.get();
        }
        return base * scale;
    }

    /**
     * Helper for event handlers that only have the player: it looks up the capability and treats a
     * missing one as not fused.
     */
    private static boolean has(
            ServerPlayer player,
            String a,
            String b) {
        RuleAbility data = ModCapabilities.rules(player);
        return data != null && fused(data, a, b);
    }

    /** 世界时间（刻）：冷却与时限都按它记（各实体的 tick 计数互不相同，重生、重登后还会归零）。 */
    private static int gameTime(Entity entity) {
        // Level game time keeps advancing for everyone. The cast narrows the long value to int so
        // it matches the Integer values stored in the timer maps.
        return (int) entity.m_9236_().m_46467_();
    }

    private static void reconcile(
            ServerPlayer player,
            RuleAbility data) {
        // In the lawless dimension this returns early. enterLawless has already done the
        // stripping, and the onTick pass has stopped before reaching here.
        if (lawless(player)) return;
        // “习”/“速”/“生”失效时撤销对应修饰；“滞”“默”及其融合失效时收回留在周围的减速、静音、光源与停时。
        if (!on(data, "rule_xi")) {
            strip(player, ForgeMod.BLOCK_REACH.get(), XI_BLOCK_REACH_ID);
            strip(player, ForgeMod.ENTITY_REACH.get(), XI_ENTITY_REACH_ID);
            strip(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), XI_STEP_ID);
        }
        if (!on(data, "rule_su")) {
            strip(player, Attributes.f_22279_, SU_MOVE_ID);
            strip(player, Attributes.f_22283_, SU_HASTE_ID);
        }
        if (!on(data, "rule_sheng")) strip(player, Attributes.f_22276_, SHENG_HP_ID);
        if (!on(data, "rule_zhi")) stripZhiSlow(player);
        // MUTED.remove returns true only when exposeNoisy had muted this player, so reconcile
        // never unmutes a player it did not mute.
        if (!on(data, "rule_mo") && MUTED.remove(player.m_20148_())) player.m_20225_(false);
        // Each release below is a no-op when nothing was recorded for the player, so calling them
        // on every pass is cheap.
        if (!fused(data, "rule_mo", "rule_ting")) releaseHush(player);
        if (!fused(data, "rule_yan", "rule_mo")) dropLight(player);
        if (!fused(data, "rule_zhi", "rule_ting")) releaseStop(player);
    }

    /**
     * An entity without the attribute returns null and is left untouched. Removing an id that is
     * not present does nothing.
     */
    private static void strip(
            LivingEntity entity,
            Attribute attribute,
            UUID id) {
        AttributeInstance instance =
                entity.m_21051_(attribute);
        if (instance != null) instance.m_22120_(id);
    }

    /**
     * Remove-then-add makes repeated calls replace the modifier rather than stack it, and lets a
     * new amount take effect at once. Entities without the attribute are skipped.
     */
    private static void apply(
            LivingEntity entity,
            Attribute attribute,
            UUID id,
            String name,
            double amount,
            AttributeModifier.Operation operation) {
        AttributeInstance instance =
                entity.m_21051_(attribute);
        if (instance == null) return;
        instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(
                id,
                name,
                amount,
                operation));
    }

    /**
     * Called at the start of every pass. Each of these modifiers is re-added later in the same
     * pass only if its condition still holds.
     */
    private static void stripFusionModifiers(ServerPlayer player) {
        strip(player, Attributes.f_22279_, LIU_WATER_ID);
        strip(player, Attributes.f_22279_, QIAN_SNEAK_ID);
        strip(player, Attributes.f_22279_, ZHOU_RAIN_ID);
        strip(player, Attributes.f_22279_, XU_WINDOW_ID);
        strip(player, Attributes.f_22279_, FENGYU_RAIN_ID);
        strip(player, Attributes.f_22283_, FENGYU_HASTE_ID);
        strip(player, Attributes.f_22279_, WUHEN_MOVE_ID);
        strip(player, Attributes.f_22279_, WUHEN_SNEAK_ID);
        strip(player, Attributes.f_22279_, WUHEN_KILL_ID);
        strip(player, Attributes.f_22278_, SHANYUE_KNOCKBACK_ID);
    }

    /**
     * 合一大招未激活时撤销其持续增益；挂在敌人身上的减益每次结算都先撤下，由大招对仍在范围内的敌人重挂。
     */
    private static void stripCompositeBuffs(ServerPlayer player) {
        // Buffs on summons and allies, and the frost state, are released only when their composite
        // is inactive. Enemy debuffs are always removed here and put back by the apex handlers for
        // enemies still in range.
        RuleAbility data = ModCapabilities.rules(player);
        boolean fengyu = data != null && apex(data, "rule_c_fengyu");
        boolean youyu = data != null && apex(data, "rule_c_youyu");
        boolean shuangtian = data != null && apex(data, "rule_c_shuangtian");
        if (!fengyu) stripSummonBuff(player);
        if (!youyu) stripYouyuAllies(player);
        if (!shuangtian) releaseFrost(player);
        stripCompositeFoes(player);
    }

    private static void stripCompositeFoes(ServerPlayer player) {
        // remove both empties the list and returns it, so the next apex pass starts a new list.
        // Without this, enemies that left the range would keep the debuff.
        List<LivingEntity> foes = COMPOSITE_FOES.remove(player.m_20148_());
        if (foes == null) return;
        for (LivingEntity foe : foes) {
            strip(foe, Attributes.f_22279_, SHUANGTIAN_SLOW_ID);
            strip(foe, Attributes.f_22277_, WUHEN_NOTICE_ID);
            strip(foe, Attributes.f_22279_, YOUYU_SLOW_ID);
            strip(foe, Attributes.f_22283_, YOUYU_HASTE_ID);
            strip(foe, Attributes.f_22277_, YOUYU_NOTICE_ID);
        }
    }

    /**
     * Summons that have died are skipped, since there is nothing left to strip.
     */
    private static void stripSummonBuff(ServerPlayer player) {
        List<LivingEntity> buffed =
                FENGYU_SUMMONS.remove(player.m_20148_());
        if (buffed == null) return;
        for (LivingEntity summon : buffed) {
            if (summon == null || !summon.m_6084_()) continue;
            strip(summon, Attributes.f_22279_, FENGYU_SUMMON_MOVE_ID);
            strip(summon, Attributes.f_22283_, FENGYU_SUMMON_HASTE_ID);
        }
    }

    // ===================== 修改器常量 =====================
    private static final UUID XI_BLOCK_REACH_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_xi:block_reach".getBytes());
    private static final UUID XI_ENTITY_REACH_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_xi:entity_reach".getBytes());
    private static final UUID XI_STEP_ID = UUID.nameUUIDFromBytes("canjuanzhi:rule_xi:step".getBytes());

    /**
     * ADDITION adds the configured number of blocks to both the block and the entity reach
     * attributes, clamped at zero.
     */
    private static void xiReach(ServerPlayer player) {
        double reach = Math.max(0.0, ModConfig.RULE_XI_REACH.get());
        apply(player, ForgeMod.BLOCK_REACH.get(), XI_BLOCK_REACH_ID,
                "rule_xi_reach", reach, AttributeModifier.Operation.ADDITION);
        apply(player, ForgeMod.ENTITY_REACH.get(), XI_ENTITY_REACH_ID,
                "rule_xi_reach", reach, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Both bonuses use MULTIPLY_TOTAL. A RULE_SU_MOVE of 0.2 scales the final movement value by
     * 1.2.
     */
    private static void suSpeed(ServerPlayer player) {
        apply(player, Attributes.f_22279_, SU_MOVE_ID,
                "rule_su_move", Math.max(0.0, ModConfig.RULE_SU_MOVE.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        apply(player, Attributes.f_22283_, SU_HASTE_ID,
                "rule_su_haste", Math.max(0.0, ModConfig.RULE_SU_HASTE.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    private static void luckPass(ServerPlayer player, ServerLevel level) {
        // The configured bonus is rounded and lowered by one to become an amplifier. 2.4 rounds to
        // 2, giving amplifier 1; 0.4 rounds to 0, giving −1, which is clamped to 0.
        int amp = Math.max(0, (int) Math.round(Math.max(0.0, ModConfig.RULE_LUCK_BONUS.get())) - 1);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 30, amp, true, false, false));
    }

    /**
     * The base chance is clamped to 0..1. Rain at the player's position multiplies it by (1 +
     * FUSION_RUN_CRIT). With rule_su, each point of attack speed above 4.0 adds
     * FUSION_PIN_PER_HASTE, capped at FUSION_PIN_MAX. Example: 0.2 with attack speed 5.6, per 0.25
     * and cap 0.3 gives a bonus of min(0.3, 0.4) = 0.3, so the chance is 0.26.
     */
    private static double critChance(ServerPlayer player, RuleAbility data) {
        double crit = Math.max(0.0, Math.min(1.0, ModConfig.RULE_LUCK_CRIT.get()));
        if (fused(data, "rule_luck", "rule_yun")
                && player.m_9236_().m_46758_(player.m_20183_())) {
            crit *= 1.0 + Math.max(0.0, ModConfig.FUSION_RUN_CRIT.get());
        }
        if (fused(data, "rule_luck", "rule_su")) {
            AttributeInstance attack =
                    player.m_21051_(Attributes.f_22283_);
            // A missing attack-speed attribute counts as 4.0, the point at which the bonus is
            // zero.
            double attackSpeed = attack == null ? 4.0 : attack.m_22135_();
            double bonus = Math.max(0.0, attackSpeed - 4.0)
                    * Math.max(0.0, ModConfig.FUSION_PIN_PER_HASTE.get());
            crit *= 1.0 + Math.min(Math.max(0.0, ModConfig.FUSION_PIN_MAX.get()), bonus);
        }
        return Math.max(0.0, Math.min(1.0, crit));
    }

    /**
     * The rain bonus is added here, not multiplied as in critChance: 0.3 + 0.2 gives 0.5. The
     * result is clamped to 1.
     */
    private static double dropChance(ServerPlayer player, RuleAbility data) {
        double drops = Math.max(0.0, Math.min(1.0, ModConfig.RULE_LUCK_DROPS.get()));
        if (fused(data, "rule_luck", "rule_yun")
                && player.m_9236_().m_46758_(player.m_20183_())) {
            drops += Math.max(0.0, ModConfig.FUSION_RUN_DROPS.get());
        }
        return Math.max(0.0, Math.min(1.0, drops));
    }

    private static boolean luckCrit(
            RandomSource random,
            ServerPlayer player,
            LivingHurtEvent event,
            RuleAbility data) {
        // A normal roll with no forced crit and no extra multiplier.
        return luckCrit(random, player, event, data, false, 0.0);
    }
    // forcedValid 为 true 时跳过暴击概率判定；forcedExtraMult 叠加到暴击倍率上。

    private static boolean luckCrit(
            RandomSource random,
            ServerPlayer player,
            LivingHurtEvent event,
            RuleAbility data, boolean forcedValid, double forcedExtraMult) {
        // A forced crit skips the roll. Otherwise the hit crits when a uniform draw falls below
        // the chance, so a chance of 0 never crits.
        if (!forcedValid) {
            double crit = critChance(player, data);
            if (crit <= 0.0 || random.m_188500_() >= crit) return false;
        }
        // Damage is scaled by (1 + critMult). With RULE_LUCK_CRIT_MULT 0.5 and a zhanzui extra of
        // 0.5, a 10-damage hit becomes 20. A total of zero reports no crit even when the hit was
        // forced, so the crit-only bonuses in onDeal do not fire.
        double critMult = Math.max(0.0, ModConfig.RULE_LUCK_CRIT_MULT.get()) + Math.max(0.0, forcedExtraMult);
        if (fused(data, "rule_luck", "rule_xi")) {
            critMult += Math.max(0.0, ModConfig.FUSION_QIAO_CRIT.get());
        }
        if (critMult <= 0.0) return false;
        // This changes the event amount directly, and onDeal applies its own accumulated
        // multiplier afterwards. Flat damage added before this call is therefore scaled by both.
        event.setAmount((float) (event.getAmount() * (1.0 + critMult)));
        return true;
    }

    private static boolean awareOf(
            LivingEntity victim,
            ServerPlayer player) {
        // A mob counts as aware when its current target is the player. Any living entity also
        // counts when m_21188_() returns the player.
        if (victim instanceof Mob mob
                && mob.m_5448_() == player) return true;
        return victim.m_21188_() == player;
    }

    private static void xiPass(ServerPlayer player, ServerLevel level) {
        xiReach(player);
        apply(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), XI_STEP_ID,
                "rule_xi_step",
                Math.max(0.0, ModConfig.RULE_XI_STEP.get()),
                AttributeModifier.Operation.ADDITION);
    }

    /**
     * drainHarmful may also be reached through shanyueApex in the same tick. Its same-tick
     * bookkeeping keeps the two calls from adding up.
     */
    private static void suPass(ServerPlayer player, ServerLevel level) {
        suSpeed(player);
        suBlockTicks(player, level);
        drainHarmful(player, ModConfig.RULE_SU_DEBUFF.get());
    }

    /**
     * 从玩家周围方块里随机抽样：对支持随机 tick 的方块按概率额外执行一次随机 tick。
     */
    private static void suBlockTicks(ServerPlayer player, ServerLevel level) {
        // The chance is clamped to 0..1, and a non-positive chance skips the sampling entirely.
        double chance = Math.max(0.0, Math.min(1.0, ModConfig.RULE_SU_TICK.get()));
        if (chance <= 0.0) return;
        double radius = Math.max(1.0, ModConfig.RULE_SU_RADIUS.get());
        // Positions are drawn from a cube of side 2·range+1. With a radius of 4.5, that is 9³ =
        // 729 cells, and the sphere test below discards the corners. Draws may repeat, so fewer
        // than 48 distinct blocks can be ticked.
        int range = Math.max(1, (int) Math.floor(radius));
        BlockPos origin = player.m_20183_();
        RandomSource random = player.m_217043_();
        int samples = 48;
        for (int i = 0; i < samples; i++) {
            BlockPos pos = origin.m_7918_(
                    random.m_188503_(range * 2 + 1) - range,
                    random.m_188503_(range * 2 + 1) - range,
                    random.m_188503_(range * 2 + 1) - range);
            double dx = pos.m_123341_() + 0.5 - player.m_20185_();
            double dy = pos.m_123342_() + 0.5 - player.m_20186_();
            double dz = pos.m_123343_() + 0.5 - player.m_20189_();
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockState state = level.m_8055_(pos);
            // Only blocks whose state reports m_60823_() are considered, and each one then gets
            // its own chance roll.
            if (!state.m_60823_()) continue;
            if (random.m_188500_() >= chance) continue;
            // The tick uses the level's random source, not the player's, matching what the extra
            // block tick receives.
            state.m_222972_(level, pos, level.f_46441_);
        }
    }

    /**
     * Game tick of the last drainHarmful call for each player, using the player's own tick
     * counter. A call on a different tick starts fresh.
     */
    private static final Map<UUID, Integer> DEBUFF_DRAIN_AT = new HashMap<>();
    /**
     * The largest rate already applied during that tick, so a later call in the same tick adds
     * only the difference.
     */
    private static final Map<UUID, Double> DEBUFF_DRAIN_RATE = new HashMap<>();

    /**
     * 缩短玩家身上负面效果的剩余时间（同一 tick 内只取最大幅度，不叠加）。
     */
    private static void drainHarmful(ServerPlayer player, double rate) {
        // The rate is clamped to 0..1. Each call removes up to 10 ticks of duration per pass. A
        // pass runs every 10 ticks, so a rate of 1.0 makes harmful effects end in about half their
        // normal time.
        double wanted = Math.max(0.0, Math.min(1.0, rate));
        if (wanted <= 0.0) return;
        int now = player.f_19797_;
        Integer last = DEBUFF_DRAIN_AT.get(player.m_20148_());
        Double done = DEBUFF_DRAIN_RATE.get(player.m_20148_());
        // The recorded rate counts only when it came from this same tick; otherwise the call
        // starts from zero.
        double already = last != null && last == now && done != null ? done : 0.0;
        // 只补足新增幅度：同 tick 多次触发不叠加
        if (wanted <= already) return;
        DEBUFF_DRAIN_AT.put(player.m_20148_(), now);
        DEBUFF_DRAIN_RATE.put(player.m_20148_(), wanted);

        // Only the extra rate is converted into ticks. suPass at 0.3 removes 3 ticks; a
        // shanyueApex call at 0.5 in the same tick removes round(10 × 0.2) = 2 more, for 5 in
        // total rather than 8.
        int delta = (int) Math.round(10.0 * (wanted - already));
        if (delta <= 0) return;

        // Changes are collected first and made after the loop, so the player's effect collection
        // is not changed while it is being iterated.
        List<MobEffectInstance> remove = new ArrayList<>();
        List<MobEffectInstance> shorter = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) continue;
            int next = inst.m_19557_() - delta;
            // An effect that would have zero or fewer ticks left is removed outright instead of
            // being re-added with a non-positive duration.
            if (next <= 0) {
                remove.add(inst);
            } else {
                shorter.add(new MobEffectInstance(
                        inst.m_19544_(),
                        next,
                        inst.m_19564_(),
                        inst.m_19571_(),
                        inst.m_19572_(),
                        inst.m_19575_()));
            }
        }
        for (MobEffectInstance inst : remove) {
            player.m_21195_(inst.m_19544_());
        }
        // update 只会加长，缩短得先摘掉再重上
        for (MobEffectInstance inst : shorter) {
            // The shortened copy keeps the amplifier and the three flags of the original, so the
            // effect looks the same apart from its time left.
            player.m_21195_(inst.m_19544_());
            player.m_7292_(inst);
        }
    }

    private static void slowNearby(
            ServerPlayer player,
            ServerLevel level) {
        // The radius is the base config value; enemies() applies the rule_lu and rule_zhonglv
        // scaling to it.
        double r = ModConfig.RULE_ZHI_RADIUS.get();
        double amount = ModConfig.RULE_ZHI_SLOW.get();
        // Last pass's targets are stripped before the list is rebuilt, so an enemy that has left
        // the range loses both modifiers within one pass.
        stripZhiSlow(player);
        List<LivingEntity> slowed = enemies(level, player, r);
        ZHI_SLOWED.put(player.m_20148_(), slowed);
        for (LivingEntity target : slowed) {
            // The amplifier is round(amount × 4): a slow of 0.3 gives 1. The modifiers below add
            // −amount as MULTIPLY_TOTAL, so 0.3 scales speed and attack speed to 70%.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    15,
                    Math.max(0, (int) Math.round(amount * 4.0)),
                    true,
                    false,
                    false));
            AttributeInstance speed = target.m_21051_(
                    Attributes.f_22279_);
            if (speed != null) {
                speed.m_22120_(SLOW_ID);
                speed.m_22118_(new AttributeModifier(
                        SLOW_ID,
                        "rule_zhi",
                        -amount,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            AttributeInstance attack = target.m_21051_(
                    Attributes.f_22283_);
            if (attack != null) {
                attack.m_22120_(ATTACK_ID);
                attack.m_22118_(new AttributeModifier(
                        ATTACK_ID,
                        "rule_zhi",
                        -amount,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    /**
     * Only the entities recorded for this caster are touched. The list is removed from the map so
     * it is not stripped twice.
     */
    private static void stripZhiSlow(ServerPlayer player) {
        List<LivingEntity> slowed = ZHI_SLOWED.remove(player.m_20148_());
        if (slowed == null) return;
        for (LivingEntity target : slowed) {
            strip(target, Attributes.f_22279_, SLOW_ID);
            strip(target, Attributes.f_22283_, ATTACK_ID);
        }
    }

    private static void exposeNoisy(
            ServerPlayer player,
            ServerLevel level) {
        // Unlike enemies(), this box is not passed through scaled(), so rule_lu and rule_zhonglv
        // do not enlarge this radius.
        double r = ModConfig.RULE_MO_RADIUS.get();
        // The player is recorded in MUTED so that reconcile and enterLawless unmute only a player
        // this method muted.
        player.m_20225_(true);
        MUTED.add(player.m_20148_());
        for (Mob mob : level.m_6443_(
                Mob.class,
                new AABB(player.m_20183_()).m_82400_(r),
                e -> e instanceof Enemy && e.m_6084_())) {
            // A mob is marked only when it shows activity: horizontal motion above the small
            // threshold, a positive f_20916_, or a current target. Idle enemies are left alone.
            if (mob.m_20184_().m_165925_() > 0.0001
                    || mob.f_20916_ > 0
                    || mob.m_5448_() != null) {
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, true, false, false));
            }
        }
    }

    private static void fireGrace(ServerPlayer player) {
        // Runs only while m_6060_() reports true, so a player who is not affected is not touched.
        if (player.m_6060_()) {
            player.m_20095_();
        }
    }

    private static void liquidGrace(ServerPlayer player) {
        FluidState fluid = player.m_9236_().m_6425_(
                player.m_20183_());
        // Both checks must agree: the block at the player must hold a non-empty fluid, and the
        // player must report m_20069_().
        boolean liquid = !fluid.m_76178_() && player.m_20069_();
        if (liquid) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 30, 0, true, false, false));
            // The 300-tick effect outlasts many passes, so it stays active for a while after the
            // player leaves the liquid.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, true, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 30, 0, true, false, false));
        }
        if (player.m_20077_()) {
            Vec3 motion = player.m_20184_();
            // Horizontal motion is scaled to 80% and vertical motion rises by 0.045 up to a
            // ceiling of 0.15. For example, −0.2 becomes −0.155, and 0.12 becomes 0.15.
            player.m_20334_(motion.f_82479_ * 0.8, Math.min(0.15, motion.f_82480_ + 0.045), motion.f_82481_ * 0.8);
            // Set after each velocity change made on the server, here and in every movement pass
            // below, so the new motion is sent to the client.
            player.f_19864_ = true;
        }
    }

    private static void lightGravity(
            ServerPlayer player,
            ServerLevel level) {
        // The effect's duration is taken straight from RULE_ZHONG_JUMP, so a value under 10 ticks
        // leaves gaps between passes.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ModConfig.RULE_ZHONG_JUMP.get(), 0,
                true, false, false));
        for (ItemEntity item : level.m_6443_(
                ItemEntity.class,
                new AABB(player.m_20183_()).m_82400_(8.0), Entity::m_6084_)) {
            Vec3 motion = item.m_20184_();
            // Only falling items are slowed, to 72% of their downward speed on each pass. Rising
            // items are left alone.
            if (motion.f_82480_ < 0.0) {
                item.m_20334_(motion.f_82479_, motion.f_82480_ * 0.72, motion.f_82481_);
            }
        }
    }

    private static void bringRain(
            ServerPlayer player,
            ServerLevel level) {
        // The interval is in seconds with a minimum of 5, so the smallest interval is 100 ticks.
        // It is a multiple of 20, so it lines up with the 10-tick passes.
        int interval = Math.max(5, ModConfig.RULE_YUN_INTERVAL.get()) * 20;
        if (interval <= 0 || player.f_19797_ % interval != 0) return;
        // Rain is started only when m_45527_ holds for the block above the player's head, and only
        // when it is not already raining.
        if (!level.m_45527_(player.m_20183_().m_7494_())) return;
        if (level.m_46471_()) return;
        // setWeatherParameters with zero clear time starts rain for 4800 ticks without thunder.
        level.m_8606_(0, 4800, true, false);
    }

    private static void bogWalk(
            ServerPlayer player,
            ServerLevel level) {
        // Only enemies that report m_20069_() receive the slow. The player's own surface walking
        // follows.
        for (LivingEntity target : enemies(level, player, 10.0)) {
            if (target.m_20069_()) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 3,
                        true, false, false));
            }
        }
        standOnSurface(player);
    }

    private static void steamDrag(ServerPlayer player) {
        if (!wet(player)) return;
        // Needs the player to be wet, on the ground and sneaking. The launch sets the vertical
        // speed to 0.55 and sets, rather than adds, horizontal speed along the look direction
        // times RULE_ZHENG_POWER.
        if (!player.m_20096_() || !player.m_6144_() || player.f_19797_ % 10 != 0) return;
        Vec3 look = player.m_20154_();
        double amount = ModConfig.RULE_ZHENG_POWER.get();
        player.m_20334_(look.f_82479_ * amount, 0.55, look.f_82481_ * amount);
        player.f_19864_ = true;
        player.m_5661_(Component.m_237115_("canjuanzhi.msg.rule_zheng"), true);
    }

    private static void deepHide(ServerPlayer player) {
        // Applies only while the player reports m_20069_(). Muting also happens here, but this
        // path does not record the player in MUTED.
        if (!player.m_20069_()) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0,
                true, false, false));
        player.m_20225_(true);
    }

    private static void buoyancy(ServerPlayer player) {
        if (!player.m_20069_()) return;
        Vec3 motion = player.m_20184_();
        // Sinking or slow rising is raised to 0.06 upward. A player already rising faster is left
        // alone.
        if (motion.f_82480_ < 0.06) {
            player.m_20334_(motion.f_82479_, 0.06, motion.f_82481_);
            player.f_19864_ = true;
        }
    }

    private static void floodSeason(
            ServerPlayer player) {

    }

    private static void freeze(
            ServerPlayer player,
            ServerLevel level) {
        // Enemies in liquid get a strong slow, their horizontal motion cut to 5%, and any upward
        // motion removed.
        for (LivingEntity target : enemies(level, player, 12.0)) {
            if (!target.m_20069_()) continue;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 7,
                    true, false, false));
            Vec3 motion = target.m_20184_();
            target.m_20334_(motion.f_82479_ * 0.05, Math.min(motion.f_82480_, 0.0), motion.f_82481_ * 0.05);
            target.f_19864_ = true;
        }
        // Every 20 ticks, each block one level below the player in a 5×5 area is converted when it
        // holds fluid tagged f_13131_ and has air above it.
        if (player.f_19797_ % 20 == 0) {
            BlockPos base = player.m_20183_();
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = base.m_7918_(dx, -1, dz);
                    if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                            && level.m_8055_(pos.m_7494_()).m_60795_()) {
                        level.m_46597_(pos, Blocks.f_50449_.m_49966_());
                    }
                }
            }
        }
        // The block under the player is checked for fluid tagged f_13132_. A player less than 1.35
        // blocks above it who is not rising is held at that height and has fall distance reset.
        BlockPos standing = player.m_20183_().m_7495_();
        if (level.m_6425_(standing).m_205070_(FluidTags.f_13132_)
                && player.m_20186_() - standing.m_123342_() < 1.35
                && player.m_20184_().f_82480_ <= 0.0) {
            Vec3 motion = player.m_20184_();
            player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            player.f_19789_ = 0.0f;
            player.f_19864_ = true;
        }
    }

    private static void swampSpread(
            ServerPlayer player,
            ServerLevel level) {
        // Runs once every 100 ticks and only while the player reports m_20069_().
        if (!player.m_20069_() || player.f_19797_ % 100 != 0) return;
        BlockPos base = player.m_20183_();
        for (int i = 0; i < 8; i++) {
            // Eight random cells in a 7×3×7 box around the player. An air cell resting on a
            // non-air block receives the block only when one of its six neighbours holds a
            // non-empty fluid.
            BlockPos pos = base.m_7918_(level.f_46441_.m_188503_(7) - 3,
                    level.f_46441_.m_188503_(3) - 1, level.f_46441_.m_188503_(7) - 3);
            if (level.m_8055_(pos).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                boolean water = false;
                for (Direction direction : Direction.values()) {
                    if (!level.m_6425_(pos.m_121945_(direction)).m_76178_()) {
                        water = true;
                        break;
                    }
                }
                if (water) {
                    level.m_46597_(pos, Blocks.f_49990_.m_49966_());
                }
            }
        }
    }

    private static void emberField(
            ServerPlayer player,
            ServerLevel level) {
        double r = ModConfig.RULE_JIN_RADIUS.get();
        for (LivingEntity target : enemies(level, player, r)) {
            // Targets for which m_5825_() is true are skipped entirely, so they get neither the
            // slow nor the damage.
            if (target.m_5825_()) continue;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1,
                    true, false, false));
            // The hit uses the mod's "jin" damage type with the player as the source, so it counts
            // as caused by the player.
            target.m_6469_(damageSource(level, "jin", player, target), ModConfig.RULE_JIN_DAMAGE.get().floatValue());
        }
    }

    private static void suspend(ServerPlayer player, ServerLevel level) {
        // Enemies within 10 (scaled) are held in place vertically each pass. Nearby items and a
        // fast-falling player are handled below.
        for (LivingEntity target : enemies(level, player, 10.0)) {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    20, 3, true, false, false));
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19591_,
                    30, 0, true, false, false));
            Vec3 motion = target.m_20184_();
            // The vertical speed is zeroed only when it is not already near zero, but the motion
            // flag is set on every target regardless.
            if (Math.abs(motion.f_82480_) > 0.001) {
                target.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            }
            target.f_19864_ = true;
        }
        for (ItemEntity item : level.m_6443_(
                ItemEntity.class,
                new AABB(player.m_20183_()).m_82400_(10.0),
                Entity::m_6084_)) {
            Vec3 motion = item.m_20184_();
            if (Math.abs(motion.f_82480_) > 0.001) {
                item.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            }
        }
        Vec3 playerMotion = player.m_20184_();
        // Falling faster than 0.08 is halved on each pass, so −0.6 becomes −0.3. Slower falls are
        // left unchanged.
        if (playerMotion.f_82480_ < -0.08) {
            player.m_20334_(
                    playerMotion.f_82479_,
                    playerMotion.f_82480_ * 0.5,
                    playerMotion.f_82481_);
            player.f_19864_ = true;
        }
    }

    private static void mist(ServerPlayer player, ServerLevel level) {
        // Requires the level to report rain at the player's block.
        if (!level.m_46758_(player.m_20183_())) return;
        for (LivingEntity target : enemies(level, player, 12.0)) {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19610_,
                    60, 0, true, false, false));
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    30, 2, true, false, false));
        }
    }

    private static void sluiceGate(
            ServerPlayer player,
            ServerLevel level) {
        // Runs only while the player is nearly still horizontally. Enemies have horizontal motion
        // cut to 20% and lose any upward motion.
        if (player.m_20184_().m_165925_() > 0.0004) return;
        for (LivingEntity target : enemies(level, player, 10.0)) {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    20, 6, true, false, false));
            Vec3 motion = target.m_20184_();
            target.m_20334_(
                    motion.f_82479_ * 0.2,
                    Math.min(motion.f_82480_, 0.0),
                    motion.f_82481_ * 0.2);
        }
    }

    private static void shackle(
            ServerPlayer player,
            ServerLevel level) {
        for (LivingEntity target : enemies(level, player, 12.0)) {
            // Only enemies carrying the "canjuanzhi_shackled" tag, which onCheckSpawn sets on
            // spawns it allows under rule_zhi+rule_sheng, are affected.
            if (!target.getPersistentData().m_128471_(
                    "canjuanzhi_shackled")) continue;
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_,
                    40, 0, true, false, false));
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    40, 1, true, false, false));
        }
    }

    private static void hearth(
            ServerPlayer player,
            ServerLevel level) {
        BlockPos base = player.m_20183_();
        // Scans a 9×5×9 box, skipping the player's own block, and removes every f_50083_ block it
        // finds.
        for (BlockPos pos : BlockPos.m_121940_(
                base.m_7918_(-4, -2, -4),
                base.m_7918_(4, 2, 4))) {
            if (pos.equals(player.m_20183_())) continue;
            if (level.m_8055_(pos).m_60713_(Blocks.f_50083_)) {
                level.m_7471_(pos, false);
            }
        }
        // Heals 1 point on each pass while the player reports m_6060_() or m_20077_().
        if (player.m_6060_() || player.m_20077_()) player.m_5634_(1.0f);
    }

    private static void featherFall(
            ServerPlayer player) {
        // Fall distance is capped at 2 while falling faster than 0.4. Because the cap is applied
        // every 10 ticks, a long drop keeps being reset to 2.
        if (player.m_20184_().f_82480_ < -0.4 && player.f_19789_ > 2.0f) {
            player.f_19789_ = 2.0f;
        }
    }

    private static void voidSilence(
            ServerPlayer player,
            ServerLevel level) {
        // Needs rain at the player's position; unlike rule_mo, the player is not added to MUTED.
        if (level.m_46758_(player.m_20183_())) player.m_20225_(true);
    }

    private static void deadSilence(
            ServerPlayer player,
            ServerLevel level) {
        for (Mob mob : level.m_6443_(
                Mob.class,
                new AABB(player.m_20183_()).m_82400_(10.0),
                e -> e instanceof Enemy && e.m_6084_())) {
            // Any enemy in the 10-block box (not scaled) that targets this player loses its
            // target.
            if (mob.m_5448_() == player) mob.m_6710_(null);
        }
    }

    private static void untraceable(
            ServerPlayer player,
            ServerLevel level) {
        for (Mob mob : level.m_6443_(
                Mob.class,
                new AABB(player.m_20183_()).m_82400_(16.0),
                e -> e instanceof Enemy && e.m_6084_())) {
            // Only enemies that target the player and for which m_142582_(player) is false lose
            // their target. An enemy that still passes that check keeps it.
            if (mob.m_5448_() == player && !mob.m_142582_(player)) {
                mob.m_6710_(null);
            }
        }
    }

    private static void hail(
            ServerPlayer player,
            ServerLevel level) {
        if (!level.m_46758_(player.m_20183_())) return;
        for (LivingEntity target : enemies(level, player, 12.0)) {
            // Needs rain at the player's position. The "bao" damage type is applied once per pass
            // to each enemy within 12 (scaled).
            target.m_6469_(damageSource(level, "bao", player, target), ModConfig.RULE_BAO_DAMAGE.get().floatValue());
        }
    }

    private static void eaves(
            ServerPlayer player,
            ServerLevel level) {
        // m_46471_ is checked for the whole level, not at the player's position.
        if (!level.m_46471_()) return;
        for (LivingEntity target :
                level.m_6443_(LivingEntity.class,
                        new AABB(player.m_20183_()).m_82400_(8.0), Entity::m_6084_)) {
            if (target.m_6060_() && target.m_20094_() < 20) {
                target.m_7311_(20);
            }
        }
    }

    private static void grow(
            ServerPlayer player,
            ServerLevel level) {
        // Needs rain at the player and runs once every 60 ticks.
        if (!level.m_46758_(player.m_20183_()) || player.f_19797_ % 60 != 0) return;
        BlockPos base = player.m_20183_();
        for (int i = 0; i < 12; i++) {
            // Twelve random cells in a 13×5×13 box. Only air cells whose block below is one of
            // three ground blocks are planted.
            BlockPos pos = base.m_7918_(level.f_46441_.m_188503_(13) - 6,
                    level.f_46441_.m_188503_(5) - 2, level.f_46441_.m_188503_(13) - 6);
            if (!level.m_8055_(pos).m_60795_()) continue;
            BlockState ground = level.m_8055_(pos.m_7495_());
            if (!ground.m_60713_(Blocks.f_50440_)
                    && !ground.m_60713_(Blocks.f_50493_)
                    && !ground.m_60713_(Blocks.f_50599_)) continue;
            // Each of the first four blocks has a 1 in 5 chance, and the default case also covers
            // the fifth value.
            BlockState plant = switch (level.f_46441_.m_188503_(5)) {
                case 0 -> Blocks.f_50111_.m_49966_();
                case 1 -> Blocks.f_50112_.m_49966_();
                case 2 -> Blocks.f_50072_.m_49966_();
                case 3 -> Blocks.f_50034_.m_49966_();
                default -> Blocks.f_50035_.m_49966_();
            };
            level.m_46597_(pos, plant);
        }
    }

    /**
     * Player → positions of the light blocks placed on the last pass, so they can be removed
     * before new ones are placed.
     */
    private static final Map<UUID, List<BlockPos>> CARRIED_LIGHT =
            new HashMap<>();

    private static void carryLight(ServerPlayer player, ServerLevel level) {
        List<BlockPos> old =
                CARRIED_LIGHT.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>());
        // A stored position is cleared only if it still holds the light block, so a block placed
        // there by someone else since then is not removed.
        for (BlockPos pos : old) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
                level.m_7471_(pos, false);
            }
        }
        old.clear();
        // The level is clamped to 0..15. At 0 the old lights are still removed but no new ones are
        // placed.
        int lightLevel = Math.max(0, Math.min(15, ModConfig.RULE_ZHAO_LIGHT.get()));
        if (lightLevel == 0) return;
        List<BlockPos> spots = List.of(
                player.m_20183_().m_6630_(2), player.m_20183_());
        for (BlockPos pos : spots) {
            if (!level.m_8055_(pos).m_60795_()) continue;
            level.m_7731_(pos, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, lightLevel), 3);
            old.add(pos);
        }
    }

    /** 照失效或下线时撤走最后放下的光源方块。 */
    private static void dropLight(ServerPlayer player) {
        // Removing the entry means a later carryLight pass starts with an empty list.
        List<BlockPos> old = CARRIED_LIGHT.remove(player.m_20148_());
        if (old == null) return;
        for (BlockPos pos : old) {
            if (player.m_284548_().m_8055_(pos).m_60713_(Blocks.f_152480_)) {
                player.m_284548_().m_7471_(pos, false);
            }
        }
    }

    private static void startFreeze(
            ServerPlayer player,
            ServerLevel level) {
        Integer ready = FREEZE_READY.get(player.m_20148_());
        // A hit during cooldown does nothing. The freeze lasts RULE_TING_FREEZE ticks, and the
        // cooldown of RULE_TING_COOLDOWN seconds × 20 (at least 20 ticks) is shared with
        // beginStop.
        if (ready != null && gameTime(player) < ready) return;
        FREEZE_UNTIL.put(player.m_20148_(), gameTime(player) + ModConfig.RULE_TING_FREEZE.get());
        FREEZE_READY.put(player.m_20148_(),
                gameTime(player) + Math.max(1, ModConfig.RULE_TING_COOLDOWN.get()) * 20);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11700_,
                SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    private static void tickFreeze(
            ServerPlayer player,
            ServerLevel level) {
        Integer until = FREEZE_UNTIL.get(player.m_20148_());
        if (until == null) return;
        // The expired entry is dropped lazily here, which also closes the window that
        // freezeWindowOpen checks.
        if (gameTime(player) >= until) {
            FREEZE_UNTIL.remove(player.m_20148_());
            return;
        }
        // Enemies use the scaled radius through enemies(), while projectiles and items use the
        // unscaled box, so under rule_lu the enemy area is larger.
        double radius = ModConfig.RULE_TING_RADIUS.get();
        for (LivingEntity target : enemies(level, player, radius)) {
            Vec3 motion = target.m_20184_();
            // Horizontal motion is zeroed and any upward motion removed, but falling is allowed so
            // targets do not hang in the air.
            target.m_20334_(0.0, Math.min(motion.f_82480_, 0.0), 0.0);
            target.f_19864_ = true;
        }
        for (Projectile projectile : level.m_6443_(
                Projectile.class,
                new AABB(player.m_20183_()).m_82400_(radius),
                Entity::m_6084_)) {
            projectile.m_20256_(Vec3.f_82478_);
        }
        for (ItemEntity item : level.m_6443_(
                ItemEntity.class,
                new AABB(player.m_20183_()).m_82400_(radius),
                Entity::m_6084_)) {
            item.m_20256_(Vec3.f_82478_);
        }
    }

    private static void stopTime(
            ServerPlayer player,
            ServerLevel level) {
        Integer until = STOP_UNTIL.get(player.m_20148_());
        // With no window or an expired one, nothing is frozen. An expired window also releases
        // everything it froze.
        if (until == null || gameTime(player) >= until) {
            if (until != null) releaseStop(player);
            return;
        }
        // The list grows during the window. The contains check keeps one entry per mob, and only
        // Mob instances get m_21557_(true).
        List<LivingEntity> stopped = STOPPED.computeIfAbsent(player.m_20148_(),
                id -> new ArrayList<>());
        for (LivingEntity target : enemies(level, player, 12.0)) {
            if (!stopped.contains(target) && target instanceof Mob mob) {
                mob.m_21557_(true);
                stopped.add(target);
            }
        }
        // Projectiles within 12 blocks (not scaled) have their motion zeroed on each pass of the
        // window.
        for (Projectile projectile : level.m_6443_(
                Projectile.class,
                new AABB(player.m_20183_()).m_82400_(12.0),
                Entity::m_6084_)) {
            projectile.m_20256_(Vec3.f_82478_);
        }
    }

    private static void beginStop(ServerPlayer player) {
        Integer current = STOP_UNTIL.get(player.m_20148_());
        // A hit during an open window does not extend it, and a hit during cooldown does nothing.
        if (current != null && gameTime(player) < current) return;
        Integer ready = FREEZE_READY.get(player.m_20148_());
        if (ready != null && gameTime(player) < ready) return;
        // The window lasts RULE_ZH_TICKS ticks, and the shared cooldown is a fixed 600 ticks from
        // the moment it starts.
        STOP_UNTIL.put(player.m_20148_(), gameTime(player) + ModConfig.RULE_ZH_TICKS.get());
        FREEZE_READY.put(player.m_20148_(), gameTime(player) + 600);
        player.m_5661_(Component.m_237115_("canjuanzhi.msg.rule_stop"), true);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11880_,
                SoundSource.PLAYERS, 0.5f, 0.6f);
    }

    private static void releaseStop(ServerPlayer player) {
        // The window entry is cleared before the mobs are released, so stopTime sees no window on
        // the next pass.
        STOP_UNTIL.remove(player.m_20148_());
        List<LivingEntity> stopped = STOPPED.remove(player.m_20148_());
        if (stopped == null) return;
        for (LivingEntity target : stopped) {
            // Only mobs still alive get m_21557_(false).
            if (target.m_6084_() && target instanceof Mob mob) {
                mob.m_21557_(false);
            }
        }
    }

    private static void holdGravity(
            ServerPlayer player,
            ServerLevel level) {
        for (ItemEntity item : level.m_6443_(
                ItemEntity.class,
                new AABB(player.m_20183_()).m_82400_(10.0),
                Entity::m_6084_)) {
            // Items within 10 blocks (not scaled) have gravity turned off through m_20242_(true)
            // and their motion zeroed.
            item.m_20242_(true);
            item.m_20256_(Vec3.f_82478_);
        }
    }

    private static void iceWalk(
            ServerPlayer player,
            ServerLevel level) {
        // Runs only on every 20th tick, so water under the player is converted at most once per
        // second.
        if (player.f_19797_ % 20 != 0) return;
        BlockPos base = player.m_20183_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = base.m_7918_(dx, -1, dz);
                if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                        && level.m_8055_(pos.m_7494_()).m_60795_()) {
                    level.m_46597_(pos, Blocks.f_50449_.m_49966_());
                }
            }
        }
    }

    private static void quench(
            ServerPlayer player,
            ServerLevel level) {
        BlockPos base = player.m_20183_();
        // Scans 11×5×11 and, unlike hearth, includes the player's own block.
        for (BlockPos pos : BlockPos.m_121940_(
                base.m_7918_(-5, -2, -5), base.m_7918_(5, 2, 5))) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50083_)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * 让玩家及周围 12 格内的生物静音；离开范围的生物恢复出声。
     */
    private static void hush(
            ServerPlayer player,
            ServerLevel level) {
        // The player is silenced before the scan, so the loop skips them as already silent and
        // releaseHush never unmutes the caster.
        player.m_20225_(true);
        // Last pass's entities are unmuted before the rescan. Without this, they would count as
        // already silent and be dropped from the list, and they would never be unmuted later.
        releaseHush(player);
        List<LivingEntity> hushed = new ArrayList<>();
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(player.m_20183_()).m_82400_(12.0),
                Entity::m_6084_)) {
            // Entities that were already silent are left out of the list, so releasing the list
            // does not unmute something made silent by another cause.
            if (target.m_20067_()) continue;
            target.m_20225_(true);
            hushed.add(target);
        }
        HUSHED.put(player.m_20148_(), hushed);
    }

    private static void releaseHush(ServerPlayer player) {
        // Each recorded entity is unmuted whether or not it is still nearby.
        List<LivingEntity> hushed = HUSHED.remove(player.m_20148_());
        if (hushed == null) return;
        for (LivingEntity target : hushed) {
            target.m_20225_(false);
        }
    }

    private static void clearSky(
            ServerPlayer player,
            ServerLevel level) {
        // Every 200 ticks while the level is raining, and only when m_45527_ holds for the block
        // above the player, the weather is set clear for 3600 ticks.
        if (player.f_19797_ % 200 != 0 || !level.m_46471_()) return;
        if (!level.m_45527_(player.m_20183_().m_7494_())) return;
        level.m_8606_(3600, 0, false, false);
    }

    private static void solidify(
            ServerPlayer player,
            ServerLevel level) {
        // Runs the same fire removal as quench, but only every 20 ticks.
        if (player.f_19797_ % 20 == 0) quench(player, level);
    }

    // ===================== 事件 =====================

    @SubscribeEvent
    public static void onCropGrow(BlockEvent.CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The growth check is made on the server level only.
        if (!anyRuleNear(level, Vec3.m_82512_(event.getPos()), "rule_ting")) return;
        // Only the first player who covers the position with rule_ting decides, using the default
        // radius of 12. Other players in range are not consulted.
        ServerPlayer caster = ruleOwnerNear(level, Vec3.m_82512_(event.getPos()), "rule_ting");
        if (caster == null) return;
        RuleAbility data = ModCapabilities.rules(caster);
        if (data == null) return;
        // on(data, "rule_lu") is also true under rule_zhonglv, so holders of either never stop
        // crops.
        if (on(data, "rule_lu")) return;
        // 生·停：附近作物停止生长
        if (fused(data, "rule_sheng", "rule_ting")) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * “运”：击杀时按概率复制掉落物。
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // The killer is read from m_7639_, which onDeal distinguishes from the direct entity
        // m_7640_, so kills through a projectile also count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || !(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (lawless(player)) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null || !on(data, "rule_luck")) return;
        RandomSource random = player.m_217043_();
        LivingEntity victim = event.getEntity();

        // 基础幸运
        double drops = dropChance(player, data);
        // Each duplicateDrops call copies a snapshot of the current drops. Later calls see copies
        // made by earlier ones, so the chances compound: copies from the base roll can be copied
        // again by the water or rain bonuses.
        duplicateDrops(event, level, random, drops);

        // 运·潮：水中击杀额外掉落
        if (fused(data, "rule_luck", "rule_chao") && player.m_20069_()) {
            duplicateDrops(event, level, random,
                    Math.max(0.0, Math.min(1.0, ModConfig.FUSION_YU_WATER_DROPS.get())));
        }
        // 合一·风雨：雨中击杀额外掉落
        if (apex(data, "rule_c_fengyu") && level.m_46758_(player.m_20183_())) {
            duplicateDrops(event, level, random,
                    Math.max(0.0, Math.min(1.0, ModConfig.COMP_FENGYU_GIFT.get())));
        }
        // 运·生：按概率掉落目标身上最值钱的一件装备
        if (fused(data, "rule_luck", "rule_sheng")) {
            // The pick keeps the first stack with the highest lootScore, checking armor first,
            // then the main hand, then the off hand. An item already in the drops is not added
            // again.
            double chance = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_SHANG_CHANCE.get()));
            if (chance > 0.0 && random.m_188500_() < chance) {
                ItemStack best = null;
                int bestScore = Integer.MIN_VALUE;
                List<ItemStack> equips =
                        new ArrayList<>();
                for (ItemStack armor : victim.m_6168_()) {
                    if (!armor.m_41619_()) equips.add(armor);
                }
                if (!victim.m_21205_().m_41619_()) equips.add(victim.m_21205_());
                if (!victim.m_21206_().m_41619_()) equips.add(victim.m_21206_());
                for (ItemStack stack : equips) {
                    int score = lootScore(stack);
                    if (score > bestScore) {
                        bestScore = score;
                        best = stack;
                    }
                }
                if (best != null && !alreadyDropped(event, best)) {
                    event.getDrops().add(new ItemEntity(level,
                            victim.m_20185_(), victim.m_20186_() + 0.4, victim.m_20189_(), best.m_41777_()));
                }
            }
        }
    }

    private static void duplicateDrops(
            LivingDropsEvent event,
            ServerLevel level,
            RandomSource random,
            double chance) {
        // Zero chance returns early. Otherwise each existing drop is copied with probability
        // chance, at the same position.
        if (chance <= 0.0) return;
        List<ItemEntity> copies = new ArrayList<>(
                event.getDrops());
        List<ItemEntity> added = new ArrayList<>();
        for (ItemEntity entity : copies) {
            if (random.m_188500_() >= chance) continue;
            added.add(new ItemEntity(level,
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    entity.m_32055_().m_41777_()));
        }
        if (!added.isEmpty()) event.getDrops().addAll(added);
    }

    private static boolean alreadyDropped(
            LivingDropsEvent event,
            ItemStack stack) {
        for (ItemEntity drop : event.getDrops()) {
            // Uses m_150942_, which compares item and tags, not count, so a differently sized
            // stack of the same item still counts as already dropped.
            if (ItemStack.m_150942_(drop.m_32055_(), stack)) return true;
        }
        return false;
    }

    private static final Set<Item> VALUABLES = Set.of(
            Items.f_42415_, Items.f_42616_, Items.f_42417_,
            Items.f_42416_, Items.f_42418_, Items.f_42419_,
            Items.f_42690_, Items.f_42656_, Items.f_42450_,
            Items.f_42436_, Items.f_42612_, Items.f_42653_);

    /** 启发式评分：稀有度、附魔、贵重物品优先，再由数量打破平局。 */
    private static int lootScore(ItemStack stack) {
        // Score = rarity ordinal × 40, plus 60 if enchanted, plus 80 if in VALUABLES, plus the
        // stack count capped at 8. An enchanted item of rarity ordinal 1 and count 1 scores 101,
        // and 64 of a valuable common item score 88.
        int score = stack.m_41791_().ordinal() * 40;
        if (stack.m_41793_()) score += 60;
        if (VALUABLES.contains(stack.m_41720_())) score += 80;
        return score + Math.min(8, stack.m_41613_());
    }

    /**
     * “速”：挖掘速度加成。
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // BreakSpeed also fires on the client. Only server players are processed, so the client
        // keeps the unmodified speed.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (lawless(player)) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null || !on(data, "rule_su")) return;
        double bonus = Math.max(0.0, ModConfig.RULE_SU_MINE.get());
        if (bonus <= 0.0) return;
        // It multiplies whatever new speed other handlers have already set. A bonus of 0.5 raises
        // 4.0 to 6.0.
        event.setNewSpeed((float) (event.getNewSpeed() * (1.0 + bonus)));
    }

    /**
     * 玩家受伤时的规则减伤与免疫。
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // LOW priority runs after the NORMAL handlers onHurtFrost and onHurtShanyue, so the
        // reductions here apply to an amount that is already multiplied or capped.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 禁律之地：规则失效
        if (lawless(player)) return;

        LAST_HURT.put(player.m_20148_(), gameTime(player));

        RuleAbility data = ModCapabilities.rules(player);
        if (data == null) return;

        // 停：受击触发冻结；与“止”融合时改为停时
        if (on(data, "rule_ting")) {
            // The freeze or stop is triggered by any hit that reaches this point, including one
            // the dodge below then reduces to zero.
            if (fused(data, "rule_zhi", "rule_ting")) beginStop(player);
            else startFreeze(player, player.m_284548_());
            // 习·停：受击时向前闪避一步
            if (fused(data, "rule_xi", "rule_ting")) blinkStep(player, player.m_284548_());
        }
        DamageSource src = event.getSource();
        String msg = src.m_19385_();

        // 习：近战按概率闪避（投射物不算）
        if (on(data, "rule_xi")) {
            // Only a direct living entity that is not a projectile can be dodged, and the roll
            // uses the victim's random. Returning early skips the immunities further down for this
            // hit.
            Entity direct = src.m_7640_();
            if (direct instanceof LivingEntity && !(direct instanceof Projectile)
                    && event.getEntity().m_217043_().m_188500_()
                    < Math.max(0.0, Math.min(1.0, ModConfig.RULE_XI_MISS.get()))) {
                event.setAmount(0.0f);
                return;
            }
        }
        // 运·止：按概率免疫敌人的直接攻击，攻击者被减速时概率提高
        if (fused(data, "rule_luck", "rule_zhi")
                && src.m_7640_() instanceof Enemy enemy) {
            // Only a direct entity that implements Enemy qualifies. When it carries f_19597_, the
            // chance is multiplied by at least 1, so 0.2 × 1.5 becomes 0.3, capped at 1.
            double chance = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_DAI_CHANCE.get()));
            if (enemy instanceof LivingEntity living
                    && living.m_21023_(MobEffects.f_19597_)) {
                chance = Math.min(1.0, chance * Math.max(1.0, ModConfig.FUSION_DAI_SLOWED.get()));
            }
            if (chance > 0.0 && player.m_217043_().m_188500_() < chance) {
                event.setAmount(0.0f);
                return;
            }
        }
        // 运·停：按概率削减伤害
        if (fused(data, "rule_luck", "rule_ting")) {
            double chance = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_GUA_CHANCE.get()));
            // The multiplier is kept in 0.05..1. A value of 1 disables the reduction, so the
            // chance is rolled only when it would actually lower the damage.
            double mult = Math.max(0.05, Math.min(1.0, ModConfig.FUSION_GUA_MULT.get()));
            if (chance > 0.0 && mult < 1.0
                    && player.m_217043_().m_188500_() < chance) {
                event.setAmount((float) (event.getAmount() * mult));
            }
        }
        // 习·定：免疫窒息于方块中的伤害
        if (fused(data, "rule_xi", "rule_ding")
                && "inWall".equals(msg)) {
            event.setAmount(0.0f);
            return;
        }
        // 重：免疫摔落与撞墙伤害
        if (on(data, "rule_zhong") && ("fall".equals(msg)
                || "flyIntoWall".equals(msg))) {
            event.setAmount(0.0f);
            return;
        }

        // 焰：火焰免疫
        boolean yan = on(data, "rule_yan");
        boolean zhao = fused(data, "rule_yan", "rule_mo");
        if (!yan && !zhao) return;

        // Fire immunity covers only these three message ids. Any other damage keeps whatever
        // amount the earlier checks left.
        if (!"inFire".equals(msg) && !"onFire".equals(msg) && !"lava".equals(msg)) return;

        event.setAmount(0.0f);
        // The fusion also gives the player an effect for 100 ticks at amplifier 1 each time it
        // cancels fire damage.
        if (zhao) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19600_, 100, 1, true, false, false));
        }
    }

    /**
     * 玩家近战输出时的规则加成。
     */
    @SubscribeEvent
    public static void onDeal(LivingHurtEvent event) {
        // Runs at NORMAL priority on the same event as onHurt. For player-versus-player hits both
        // run, this one first.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        // 投射物不吃加成
        if (event.getSource().m_7640_() instanceof Projectile) return;

        RuleAbility data = ModCapabilities.rules(player);
        if (data == null) return;

        if (lawless(player)) return;

        // Every bonus below is gathered into one factor that is applied once, near the end. Flat
        // additions made before that point, such as fire or armor pierce, are multiplied too: 6 +
        // 2 fire, then × 1.5, gives 12.
        double mult = 1.0;

        if (on(data, "rule_yan")) {
            int light = player.m_9236_().m_46803_(player.m_20183_());
            // The bonus grows linearly with light 0..15. With a maximum of 0.5, light 15 gives ×
            // 1.5 and light 7 gives about × 1.233.
            mult *= 1.0 + (light / 15.0) * ModConfig.RULE_YAN_MAX_BONUS.get();
        }

        if (on(data, "rule_lu")) {
            mult *= 1.0 + ModConfig.ALL_RULES_BONUS.get();
        }
        if (on(data, "rule_zhonglv")) {
            mult *= 1.0 + ModConfig.FINAL_LAW_BONUS.get();
        }

        if (fused(data, "rule_chao", "rule_yun")
                && wet(player)) {
            mult *= 1.0 + ModConfig.RULE_XUN_BONUS.get();
        }

        // 焰：附加火焰伤害并点燃
        if (on(data, "rule_yan")) {
            double fire = ModConfig.RULE_YAN_FIRE_DAMAGE.get();
            if (fire > 0) event.setAmount((float) (event.getAmount() + fire));
            int burnSeconds = ModConfig.RULE_YAN_BURN_SECONDS.get();
            if (burnSeconds > 0) {
                // The target is set on fire for the configured number of seconds on every hit,
                // overwriting a longer burn it may already have.
                event.getEntity().m_20254_(burnSeconds);
            }
        }

        // 焰·默：对燃烧目标加成
        if (fused(data, "rule_yan", "rule_mo")
                && event.getEntity().m_6060_()) {
            // Only the part of the config above 1 counts: 1.5 gives × 1.5, and values at or below
            // 1 change nothing.
            mult *= 1.0 + Math.max(0.0, ModConfig.RULE_ZHAO_BURN_MULT.get() - 1.0);
        }

        // 潮：水中加成
        if (on(data, "rule_chao")
                && player.m_20069_()) {
            mult *= 1.0 + ModConfig.RULE_CHAO_WATER_BONUS.get();
        }

        // 云：湿身加成
        if (on(data, "rule_yun")
                && wet(player)) {
            mult *= 1.0 + ModConfig.RULE_YUN_RAIN_BONUS.get();
        }

        // 止·停：对减速目标加成
        if (fused(data, "rule_zhi", "rule_ting")
                && event.getEntity().m_21023_(MobEffects.f_19597_)) {
            mult *= 1.0 + ModConfig.RULE_ZH_STOP_BONUS.get();
        }

        // 止：对减速目标加成
        if (on(data, "rule_zhi")
                && event.getEntity().m_21023_(MobEffects.f_19597_)) {
            mult *= 1.0 + ModConfig.RULE_ZHI_SLOWED_BONUS.get();
        }

        // 默：潜行或隐身时加成
        if (on(data, "rule_mo")
                && (player.m_6144_() || player.m_20145_())) {
            mult *= 1.0 + ModConfig.RULE_MO_SNEAK_BONUS.get();
        }

        // 重：额外击退
        if (on(data, "rule_zhong")) {
            double knockback = Math.max(0.0, ModConfig.RULE_ZHONG_KNOCKBACK.get() - 1.0);
            if (knockback > 0.0) {
                double dx = event.getEntity().m_20185_() - player.m_20185_();
                double dz = event.getEntity().m_20189_() - player.m_20189_();
                // Dividing by the horizontal distance gives a unit direction away from the player.
                // The 0.001 floor avoids dividing by zero when the two overlap.
                double distance = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                // The push is the config minus 1, so a value of 1.0 adds none. The vertical part
                // is 0.12 of that strength.
                event.getEntity().m_5997_((dx / distance) * knockback, 0.12 * knockback,
                        (dz / distance) * knockback);
            }
        }

        // 定：目标命中前已被重度减速时加成；命中后再施加重度减速
        if (on(data, "rule_ding")) {
            MobEffectInstance pinnedNow =
                    event.getEntity().m_21124_(MobEffects.f_19597_);
            // The check runs before the new slow is applied, so only a follow-up hit within the
            // pin duration gets the bonus. The pin uses amplifier 5, which clears the threshold of
            // 4.
            boolean alreadyPinned = pinnedNow != null && pinnedNow.m_19564_() >= 4;
            if (alreadyPinned) {
                mult *= 1.0 + ModConfig.RULE_DING_PIN_BONUS.get();
            }
            int pinTicks = ModConfig.RULE_DING_PIN_TICKS.get();
            if (pinTicks > 0) {
                event.getEntity().m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, pinTicks, 5, false, true, true));
            }
        }

        LivingEntity mark = event.getEntity();
        // 合一·斩罪：按目标最大生命加成，并按护甲值附加伤害
        if (apex(data, "rule_c_zhanzui")) {
            // The bonus is min(HP_CAP, maxHP/100 × HP_BONUS). A target with 200 max health, a
            // bonus of 0.1 and a cap of 0.5 gets × 1.2. The pierce is added flat, from m_21230_()
            // times the config.
            double cap = Math.min(Math.max(0.0, ModConfig.COMP_ZHANZUI_HP_CAP.get()),
                    (mark.m_21233_() / 100.0)
                            * Math.max(0.0, ModConfig.COMP_ZHANZUI_HP_BONUS.get()));
            if (cap > 0.0) mult *= 1.0 + cap;
            double pierce = mark.m_21230_()
                    * Math.max(0.0, ModConfig.COMP_ZHANZUI_ARMOR_PIERCE.get());
            if (pierce > 0.0) event.setAmount((float) (event.getAmount() + pierce));
        }
        // 合一·幽域：玩家所在亮度 ≤ 7 时加成
        if (apex(data, "rule_c_youyu")
                && player.m_9236_().m_46803_(player.m_20183_()) <= 7) {
            mult *= 1.0 + Math.max(0.0, ModConfig.COMP_YOUYU_DARK_BONUS.get());
        }
        // 运：暴击；斩罪必定暴击并额外提高暴击倍率
        boolean zhanzuiForcedCrit = apex(data, "rule_c_zhanzui");
        // Zhanzui forces the crit and adds COMP_ZHANZUI_CRIT_PLUS to its multiplier, but only when
        // rule_luck is on. Without it, luckCrit is never called.
        boolean critHit = on(data, "rule_luck")
                && luckCrit(player.m_217043_(), player, event, data,
                        zhanzuiForcedCrit, zhanzuiForcedCrit
                                ? Math.max(0.0, ModConfig.COMP_ZHANZUI_CRIT_PLUS.get()) : 0.0);
        // 合一·无痕：目标未察觉时视为暴击
        if (!critHit && apex(data, "rule_c_wuhen")
                && !awareOf(mark, player)) {
            double crit = Math.max(0.0, ModConfig.RULE_LUCK_CRIT_MULT.get());
            if (crit > 0.0) {
                mult *= 1.0 + crit;
                critHit = true;
            }
        }

        // 运·默：静音且目标未察觉时加成
        if (fused(data, "rule_luck", "rule_mo")
                && player.m_20067_()
                && !awareOf(event.getEntity(), player)) {
            double stealth = Math.max(0.0, ModConfig.FUSION_QIE_MULT.get());
            if (stealth > 0.0) mult *= 1.0 + stealth;
        }

        // 运·焰：暴击点燃并附加伤害
        if (critHit
                && fused(data, "rule_luck", "rule_yan")) {
            int burn = ModConfig.FUSION_BAO_BURN.get();
            // A new burn is set only when the target's remaining fire is shorter than the burn
            // length in ticks, so a longer existing burn is not cut short.
            if (burn > 0 && event.getEntity().m_20094_() < burn * 20) {
                event.getEntity().m_20254_(burn);
            }
            double damage = Math.max(0.0, ModConfig.FUSION_BAO_DAMAGE.get());
            if (damage > 0.0) event.setAmount((float) (event.getAmount() + damage));
        }

        // 停：受伤后 60 tick 内反击加成
        Integer hurtAt = LAST_HURT.get(player.m_20148_());
        if (on(data, "rule_ting")
                && hurtAt != null
                && gameTime(player) - hurtAt <= 60) {
            mult *= 1.0 + ModConfig.RULE_TING_COUNTER_BONUS.get();
        }

        // 融合对目标状态的加成
        LivingEntity victim = event.getEntity();
        if (fused(data, "rule_chao", "rule_ting")
                && slowed(victim, 2)) {
            mult *= 1.0 + ModConfig.FUSION_FROST_BONUS.get();
        }
        if (fused(data, "rule_chao", "rule_zhi")
                && slowed(victim, 2)) {
            mult *= 1.0 + ModConfig.FUSION_BOG_BONUS.get();
        }
        if (fused(data, "rule_zhi", "rule_yun")
                && victim.m_21023_(MobEffects.f_19610_)) {
            mult *= 1.0 + ModConfig.FUSION_MIST_BONUS.get();
        }
        if (fused(data, "rule_zhi", "rule_ding")
                && slowed(victim, 5)) {
            mult *= 1.0 + ModConfig.FUSION_GATE_BONUS.get();
        }
        if (fused(data, "rule_zhi", "rule_sheng")
                && victim.m_21023_(MobEffects.f_19613_)) {
            mult *= 1.0 + ModConfig.FUSION_CAGE_BONUS.get();
        }
        if (fused(data, "rule_zhi", "rule_zhong")
                && !victim.m_20096_()) {
            mult *= 1.0 + ModConfig.FUSION_HANG_BONUS.get();
        }
        if (fused(data, "rule_zhong", "rule_ting")
                && !victim.m_20096_()) {
            mult *= 1.0 + ModConfig.FUSION_FIX_BONUS.get();
        }
        if (fused(data, "rule_yan", "rule_sheng")
                && victim.m_6060_()) {
            mult *= 1.0 + ModConfig.FUSION_FUEL_BONUS.get();
        }
        if (fused(data, "rule_chao", "rule_ding")
                && slowed(victim, 4)) {
            mult *= 1.0 + ModConfig.FUSION_FREEZE_BONUS.get();
        }

        // The factor is applied only when it differs from 1, leaving the amount exactly as it was
        // otherwise.
        if (mult != 1.0) event.setAmount((float) (event.getAmount() * mult));

        // 焰·云：湿身时按概率追加雷击伤害，雷暴时概率翻倍
        if (fused(data, "rule_yan", "rule_yun")
                && player.m_9236_() instanceof ServerLevel level && wet(player)) {
            // The chance doubles while m_46470_() reports true and is not clamped, so a configured
            // 0.6 always hits in that case. The lightning is a separate m_6469_ hit, not part of
            // this event's amount.
            double chance = ModConfig.RULE_LEI_CHANCE.get() * (level.m_46470_() ? 2.0 : 1.0);
            if (level.f_46441_.m_188500_() < chance) {
                event.getEntity().m_6469_(damageSource(level, "ley", player, event.getEntity()),
                        ModConfig.RULE_LEI_DAMAGE.get().floatValue());
            }
        }
    }

    /**
     * 融合对范围内敌人施加的持续负面效果。
     */
    private static void environmentDebuffs(RuleAbility data, ServerPlayer player, ServerLevel level) {
        // The radius is the base config value, and enemies() scales it. Durations are whole
        // configured seconds × 20.
        double r = ModConfig.FUSION_DEBUFF_RADIUS.get();
        int ticks = ModConfig.FUSION_DEBUFF_SECONDS.get() * 20;
        // Several fusions share one block. Holding more than one of them re-applies the same
        // effect, which refreshes it rather than stacking.
        if (fused(data, "rule_mo", "rule_yun") || fused(data, "rule_mo", "rule_ting") || fused(data, "rule_chao", "rule_mo")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, true, false, false));
            }
        }
        if (fused(data, "rule_zhi", "rule_mo")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 0, true, false, false));
            }
        }
        if (fused(data, "rule_chao", "rule_zhong") || fused(data, "rule_mo", "rule_zhong")) {
            for (LivingEntity target : enemies(level, player, r)) {
                // This group uses a fixed 20 ticks instead of the configured duration.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 20, 0, true, false, false));
            }
        }
        if (fused(data, "rule_chao", "rule_sheng") || fused(data, "rule_zhong", "rule_sheng")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, ticks, 0, true, false, false));
            }
        }
        if (fused(data, "rule_yun", "rule_ding") || fused(data, "rule_yun", "rule_sheng")
                || fused(data, "rule_chao", "rule_yan")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 0, true, false, false));
            }
        }
        if (fused(data, "rule_yun", "rule_ting")) {
            for (LivingEntity target : enemies(level, player, r)) {
                // Burn time is half the configured seconds, at least 1 second.
                target.m_20254_(Math.max(1, ModConfig.FUSION_DEBUFF_SECONDS.get() / 2));
            }
        }
        if (fused(data, "rule_ding", "rule_sheng")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, true, false, false));
            }
        }
        if (fused(data, "rule_ding", "rule_ting") || fused(data, "rule_yan", "rule_ting")) {
            for (LivingEntity target : enemies(level, player, r)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 2, true, false, false));
            }
        }
        if (fused(data, "rule_sheng", "rule_ting")) {
            for (LivingEntity target : enemies(level, player, r)) {
                // Half the usual duration, with integer division: 5 seconds = 100 ticks gives 50.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks / 2, 0, true, false, false));
            }
        }
        if (fused(data, "rule_yan", "rule_ding")) {
            // A fixed 4-block radius (before scaling) with a 2-second burn, independent of
            // FUSION_DEBUFF_RADIUS.
            for (LivingEntity target : enemies(level, player, 4.0)) {
                target.m_20254_(2);
            }
        }
    }

    private static boolean slowed(LivingEntity target, int amplifier) {
        MobEffectInstance slow = target.m_21124_(MobEffects.f_19597_);
        // True when f_19597_ is present at or above the given amplifier. The rule_ding pin at 5
        // satisfies every threshold used here.
        return slow != null && slow.m_19564_() >= amplifier;
    }

    private static boolean wet(ServerPlayer player) {
        // Wet means the player reports m_20069_() or the level reports rain at the player's block.
        return player.m_20069_() || player.m_9236_().m_46758_(player.m_20183_());
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // 速·重：落地时保留部分空中水平速度
        if (!lawless(player) && has(player, "rule_su", "rule_zhong")) {
            // leapPass stores horizontal speed while falling fast. It is removed on every landing,
            // with or without the fusion, so a stale value is never used on a later landing.
            Vec3 glide = AIR_SPEED.remove(player.m_20148_());
            if (glide != null) {
                double slide = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_ZONG_KEEP.get()));
                Vec3 motion = player.m_20184_();
                // Only the horizontal part is restored, scaled by the clamped keep fraction: 0.5
                // turns a stored 0.4 into 0.2. Vertical motion is left as is.
                player.m_20334_(glide.f_82479_ * slide, motion.f_82480_, glide.f_82481_ * slide);
                player.f_19864_ = true;
            }
        } else AIR_SPEED.remove(player.m_20148_());
        // The landing effects below need a fall of at least 3 blocks. The speed carry-over above
        // applies to any landing.
        if (event.getDistance() < 3.0f) return;
        BlockPos at = player.m_20183_();
        // 运·重：落地震荡，按下落距离伤害并推开周围敌人
        if (!lawless(player) && has(player, "rule_luck", "rule_zhong")) {
            double unit = Math.max(0.0, ModConfig.FUSION_ZHEN_DAMAGE.get());
            // Damage is distance × unit, capped at the max: a 10-block fall with a unit of 0.5 and
            // a cap of 4 deals 4.
            double hurt = Math.min(Math.max(0.0, ModConfig.FUSION_ZHEN_MAX.get()),
                    event.getDistance() * unit);
            double push = Math.max(0.0, ModConfig.FUSION_ZHEN_PUSH.get());
            for (LivingEntity foe : enemies(level, player,
                    ModConfig.FUSION_ZHEN_RADIUS.get())) {
                if (hurt > 0.0) foe.m_6469_(damageSource(level, "yun", player, foe), (float) hurt);
                if (push > 0.0) {
                    Vec3 from = foe.m_20182_().m_82546_(player.m_20182_());
                    // An enemy at the player's exact position gets a zero direction and is pushed
                    // only upward, instead of normalising a zero vector.
                    Vec3 outward = from.m_165925_() < 1.0e-4 ? new Vec3(0.0, 0.0, 0.0)
                            : from.m_82541_();
                    foe.m_5997_(outward.f_82479_ * push, 0.35 * push, outward.f_82481_ * push);
                    foe.f_19864_ = true;
                }
            }
            // Each fusion cancels the event on its own. All three can run on the same landing, and
            // any one of them removes the fall.
            event.setCanceled(true);
        }
        // 焰·重：落地冲击伤害周围敌人并在地面引火
        if (!lawless(player) && has(player, "rule_yan", "rule_zhong")) {
            for (LivingEntity foe : enemies(level, player, 4.0)) {
                foe.m_6469_(damageSource(level, "yun", player, foe), ModConfig.RULE_YUN_IMPACT.get().floatValue());
            }
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos spot = at.m_7918_(dx, 0, dz);
                    // Each air cell in a 5×5 area at the player's level that rests on a solid
                    // block has a 45% chance of receiving the block.
                    if (level.m_8055_(spot).m_60795_()
                            && level.m_8055_(spot.m_7495_()).m_60804_(level, spot.m_7495_())
                            && level.f_46441_.m_188501_() < 0.45f) {
                        level.m_46597_(spot, Blocks.f_50083_.m_49966_());
                    }
                }
            }
            event.setCanceled(true);
        }
        // 重·定：落地震飞周围敌人
        if (!lawless(player) && has(player, "rule_zhong", "rule_ding")) {
            for (LivingEntity foe : enemies(level, player, 6.0)) {
                // Enemies are pushed 1.1 away from the player horizontally, plus a fixed 0.45
                // upward.
                Vec3 away = foe.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(1.1);
                foe.m_5997_(away.f_82479_, 0.45, away.f_82481_);
                foe.f_19864_ = true;
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplode(ExplosionEvent.Detonate event) {
        // Only the list of blocks to destroy is filtered. Any block within range of a rule_ding
        // holder is kept, while entities are still affected as usual.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // 定：范围内爆炸不破坏方块
        event.getAffectedBlocks().removeIf(p -> anyRuleNear(level,
                Vec3.m_82512_(p), "rule_ding"));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only falling-block entities are checked. One within range of a rule_ding holder is never
        // added to the level.
        if (!(event.getEntity() instanceof FallingBlockEntity fb)) return;
        // 定：范围内方块不会下落
        if (anyRuleNear(level, fb.m_20182_(), "rule_ding")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onCheckSpawn(MobSpawnEvent.PositionCheck event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Mob spawning = event.getEntity();
        // Only spawns that implement Enemy are considered, so other mobs spawn as usual.
        if (!(spawning instanceof Enemy)) return;
        // 生：范围内阻止敌对生物生成，除非处于杀戮余怒或特定条件下
        ServerPlayer owner = ruleOwnerNear(level, spawning.m_20182_(), "rule_sheng");
        // The owner is the first covering rule_sheng holder, whose radius the rule_xi fusion
        // multiplies by at least 1.
        if (owner == null) return;
        boolean judged = level.m_46471_() && has(owner, "rule_yun", "rule_sheng");
        RuleAbility ownerData = ModCapabilities.rules(owner);
        boolean exempt = ownerData != null && apex(ownerData, "rule_c_fengyu")
                && level.m_46758_(spawning.m_20183_());
        // The spawn is allowed when fengyu is active with rain at the spawn position, when the
        // owner killed something within RULE_SHENG_RAGE seconds, or when it is raining and the
        // owner holds rule_yun+rule_sheng. Allowed spawns may be marked or set on fire below.
        if (exempt || raging(owner) || judged) {
            // 止·生：生成者被标记为受缚
            if (has(owner, "rule_zhi", "rule_sheng")) {
                spawning.getPersistentData().m_128379_("canjuanzhi_shackled", true);
            }
            // 焰·生：生成者即被点燃
            if (has(owner, "rule_yan", "rule_sheng")) {
                spawning.m_20254_(8);
            }
            return;
        }
        // All other enemy spawns in range are denied.
        event.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // The player returned by SoulRecorder.creditKiller is treated as the killer for every
        // effect below. A null result ends the handler.
        ServerPlayer player = SoulRecorder.creditKiller(event.getEntity(), event.getSource());
        if (player == null) return;
        LAST_KILL.put(player.m_20148_(), gameTime(player));
        // 合一·山岳：击杀叠层，60 tick 内有效
        RuleAbility killerData = ModCapabilities.rules(player);
        if (killerData != null && apex(killerData, "rule_c_shanyue")) {
            // Each kill adds one stack up to the cap and renews the 60-tick expiry. With a cap of
            // 3, a fourth kill keeps 3 stacks but extends the window.
            int cap = Math.max(0, ModConfig.COMP_SHANYUE_KILL_STACKS.get());
            if (cap > 0) {
                int next = Math.min(cap,
                        SHANYUE_STACKS.getOrDefault(player.m_20148_(), 0) + 1);
                SHANYUE_STACKS.put(player.m_20148_(), next);
                SHANYUE_STACKS_UNTIL.put(player.m_20148_(), gameTime(player) + 60);
            }
        }
        // 重·生：死亡处长出植物
        if (!has(player, "rule_zhong", "rule_sheng")) return;
        BlockPos pos = event.getEntity().m_20183_();
        // A plant is placed only in an air cell whose block below is one of the three listed
        // ground blocks, choosing between two plants with equal odds.
        if (!level.m_8055_(pos).m_60795_()) return;
        BlockState ground = level.m_8055_(pos.m_7495_());
        if (!ground.m_60713_(Blocks.f_50440_)
                && !ground.m_60713_(Blocks.f_50493_)
                && !ground.m_60713_(Blocks.f_50546_)) return;
        level.m_46597_(pos, (level.f_46441_.m_188499_()
                ? Blocks.f_50111_
                : Blocks.f_50112_).m_49966_());
    }

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (lawless(player)) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null || !fused(data, "rule_luck", "rule_chao")) return;
        // The number of extra catches starts at FUSION_YU_GOOD. Fengyu in rain may add one more on
        // a successful roll.
        int bonus = Math.max(0, ModConfig.FUSION_YU_GOOD.get());
        // 合一·风雨：雨中按概率多钓一件
        if (apex(data, "rule_c_fengyu") && player.m_9236_().m_46758_(player.m_20183_())
                && player.m_217043_().m_188500_()
                < Math.max(0.0, Math.min(1.0, ModConfig.COMP_FENGYU_GIFT.get()))) {
            bonus += 1;
        }
        if (bonus <= 0 || GOOD_CATCH.isEmpty()) return;
        for (int i = 0; i < bonus; i++) {
            event.getDrops().add(new ItemStack(
                    GOOD_CATCH.get(player.m_217043_().m_188503_(GOOD_CATCH.size()))));
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (lawless(player)) return;
        if (event.getSource().m_7640_() instanceof Projectile) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null) return;
        // 运·习 / 合一·斩罪：近战无视目标的无敌帧
        if (fused(data, "rule_luck", "rule_xi") || apex(data, "rule_c_zhanzui")) {
            // LivingAttackEvent comes before the hurt step. Clearing f_19802_ here lets the melee
            // hit land even during the target's hit-immunity ticks.
            if (event.getEntity().f_19802_ > 0) event.getEntity().f_19802_ = 0;
        }
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (lawless(player)) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null || !fused(data, "rule_luck", "rule_ding")) return;
        // Only a container block entity whose m_187482_ data still has a "LootTable" entry
        // qualifies, meaning its loot has not yet been rolled.
        if (!(event.getLevel().m_7702_(event.getPos()) instanceof RandomizableContainerBlockEntity chest)) return;
        if (!chest.m_187482_().m_128441_("LootTable")) return;
        // 记下容器位置，60 tick 内的下一次结算取出最值钱的一件
        PENDING_LOOT.put(player.m_20148_(), new PendingLoot(
                chest.m_58899_().m_7949_(),
                player.m_9236_().m_46472_().m_135782_().toString(),
                gameTime(player) + 60));
    }

    private static void lockPass(ServerPlayer player, ServerLevel level) {
        // The entry is removed up front, so each click gets one attempt. A click that finds the
        // cooldown active is discarded, not retried.
        PendingLoot pending = PENDING_LOOT.remove(player.m_20148_());
        if (pending == null || gameTime(player) > pending.until()) return;
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(pending.dimension())) return;
        if (!(level.m_7702_(pending.pos()) instanceof RandomizableContainerBlockEntity chest)) return;
        Integer ready = LOCK_READY.get(player.m_20148_());
        if (ready != null && gameTime(player) < ready) return;
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        // The highest lootScore wins, and ties keep the lowest slot because of the strict
        // comparison.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack stack = chest.m_8020_(slot);
            if (stack.m_41619_()) continue;
            int score = lootScore(stack);
            if (score > bestScore) {
                bestScore = score;
                best = slot;
            }
        }
        if (best < 0) return;
        // Exactly one item is taken. If the inventory cannot hold it, it is dropped at the player.
        ItemStack taken = chest.m_7407_(best, 1);
        if (taken.m_41619_()) return;
        if (!player.m_150109_().m_36054_(taken)) {
            player.m_36176_(taken, false);
        }
        chest.m_6596_();
        BlockPos pos = pending.pos();
        // The change is marked and a block update is sent, so clients see the container's new
        // contents.
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
        LOCK_READY.put(player.m_20148_(),
                gameTime(player) + Math.max(0, ModConfig.FUSION_SUO_COOLDOWN.get()) * 20);
    }

    private static void sailPass(ServerPlayer player) {
        if (!player.m_20069_()) return;
        // While in water, the push is added along the horizontal look direction and the resulting
        // horizontal speed is capped at FUSION_DU_MAX (at least 0.05).
        double push = Math.max(0.0, ModConfig.FUSION_DU_PUSH.get());
        if (push <= 0.0) return;
        Vec3 look = player.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (dir.m_165925_() < 1e-06) return;
        dir = dir.m_82541_();
        Vec3 motion = player.m_20184_();
        double max = Math.max(0.05, ModConfig.FUSION_DU_MAX.get());
        Vec3 moved = new Vec3(motion.f_82479_ + dir.f_82479_ * push, motion.f_82480_,
                motion.f_82481_ + dir.f_82481_ * push);
        double speed = moved.m_165924_();
        // Only the horizontal part is rescaled. Moving at 0.3, a push of 0.1 gives 0.4, which a
        // cap of 0.35 brings back to 0.35.
        if (speed > max) {
            moved = new Vec3(moved.f_82479_ * max / speed, moved.f_82480_, moved.f_82481_ * max / speed);
        }
        player.m_20256_(moved);
        player.f_19864_ = true;
    }

    private static void slickPass(ServerPlayer player, ServerLevel level) {
        // Removes f_19597_ from the player on every pass. When f_146808_ is set, m_146888_ is
        // lowered by 20, not below 0.
        player.m_21195_(MobEffects.f_19597_);
        if (player.f_146808_) {
            player.m_146917_(Math.max(0, player.m_146888_() - 20));
        }
        BlockState here = level.m_8055_(player.m_20183_());
        // The speed boost applies only while standing in one of the two listed blocks.
        if (!here.m_60713_(Blocks.f_50033_) && !here.m_60713_(Blocks.f_50685_)) return;
        double keep = Math.max(0.0, ModConfig.FUSION_HUA_PULL.get());
        if (keep <= 0.0) return;
        Vec3 motion = player.m_20184_();
        double speed = motion.m_165924_();
        // Horizontal speed between 0.02 and 0.13 × keep is raised to exactly that target. With
        // keep 1.5 the target is 0.195, so a speed of 0.1 is scaled by 1.95.
        if (speed < 0.02 || speed >= 0.13 * keep) return;
        double scale = 0.13 * keep / speed;
        player.m_20334_(motion.f_82479_ * scale, motion.f_82480_, motion.f_82481_ * scale);
        player.f_19864_ = true;
    }

    private static void flarePass(ServerPlayer player, ServerLevel level) {
        BlockPos base = player.m_20183_();
        // Clears f_13076_-tagged blocks in the 3×3×3 around the player on every pass, before any
        // spread roll.
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-1, -1, -1), base.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13076_)) {
                level.m_7471_(pos, false);
            }
        }
        if (player.f_19797_ % 20 != 0) return;
        double chance = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_LIAO_SPREAD.get()));
        // Every 20 ticks one roll decides whether spreading happens at all. If it does, six random
        // cells within the span are tried.
        if (chance <= 0.0 || level.f_46441_.m_188500_() >= chance) return;
        int span = (int) Math.floor(Math.max(1.0, ModConfig.FUSION_LIAO_RADIUS.get()));
        for (int i = 0; i < 6; i++) {
            spreadFire(level, base.m_7918_(level.f_46441_.m_188503_(span * 2 + 1) - span,
                    level.f_46441_.m_188503_(3) - 1,
                    level.f_46441_.m_188503_(span * 2 + 1) - span));
        }
    }

    private static void blazePass(ServerPlayer player, ServerLevel level) {
        double radius = Math.max(1.0, ModConfig.FUSION_CHI_RADIUS.get());
        double damage = Math.max(0.0, ModConfig.FUSION_CHI_DAMAGE.get());
        // Enemies that report m_6060_() and not m_5825_() take "jin" damage on every pass while
        // the fusion holds.
        if (damage > 0.0) {
            for (LivingEntity target : enemies(level, player, radius)) {
                if (target.m_6060_() && !target.m_5825_()) {
                    target.m_6469_(damageSource(level, "jin", player, target), (float) damage);
                }
            }
        }
        if (player.f_19797_ % 20 != 0) return;
        double chance = Math.max(0.0, Math.min(1.0, ModConfig.FUSION_CHI_SPREAD.get()));
        if (chance <= 0.0 || level.f_46441_.m_188500_() >= chance) return;
        BlockPos base = player.m_20183_();
        // The span is the floored radius, so 3.7 tries cells up to 3 blocks out horizontally and
        // one block up or down.
        int span = (int) Math.floor(radius);
        for (int i = 0; i < 6; i++) {
            spreadFire(level, base.m_7918_(level.f_46441_.m_188503_(span * 2 + 1) - span,
                    level.f_46441_.m_188503_(3) - 1,
                    level.f_46441_.m_188503_(span * 2 + 1) - span));
        }
    }

    /** 仅在与火相邻、下方为实心方块的空气处点火。 */
    private static void spreadFire(ServerLevel level, BlockPos pos) {
        // A cell gets the block only when it is air, at least one neighbour carries the f_13076_
        // tag, and the block below passes m_60804_.
        if (!level.m_8055_(pos).m_60795_()) return;
        boolean nearFire = false;
        for (Direction direction : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(direction)).m_204336_(BlockTags.f_13076_)) {
                nearFire = true;
                break;
            }
        }
        if (!nearFire) return;
        if (!level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) return;
        level.m_46597_(pos, Blocks.f_50083_.m_49966_());
    }

    /** 撞墙时向左或右侧安全处滑开。 */
    private static void slipPass(ServerPlayer player, ServerLevel level, boolean feng, boolean chuan) {
        // Acts only while f_19862_ is true. The rule_mo fusion alone also requires the player to
        // be silent.
        if (!player.f_19862_) return;
        if (feng && !chuan && !player.m_20067_()) return;
        double push = Math.max(feng ? Math.max(0.0, ModConfig.FUSION_FENG_PUSH.get()) : 0.0,
                chuan ? Math.max(0.0, ModConfig.FUSION_CHUAN_SLIP.get()) : 0.0);
        if (push <= 0.0) return;
        Vec3 look = player.m_20154_();
        // The right-hand direction is (−z, x) of the look vector. A look straight up or down
        // leaves nothing to normalise, so the pass ends.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (right.m_165925_() < 1e-06) return;
        right = right.m_82541_();
        // The right side is tried first, then the left. The first side with free space that is
        // also a safe standing spot receives the push, which is added to the current motion.
        for (Vec3 side : List.of(right, right.m_82490_(-1.0))) {
            if (!level.m_45756_(player, player.m_20191_().m_82386_(side.f_82479_, 0.0, side.f_82481_))) continue;
            BlockPos spot = BlockPos.m_274561_(player.m_20185_() + side.f_82479_, player.m_20186_() + 0.1,
                    player.m_20189_() + side.f_82481_);
            if (!safeStanding(level, spot)) continue;
            Vec3 motion = player.m_20184_();
            player.m_20334_(motion.f_82479_ + side.f_82479_ * push, motion.f_82480_,
                    motion.f_82481_ + side.f_82481_ * push);
            player.f_19864_ = true;
            return;
        }
    }

    /** 下落时若落点危险，向附近最近的安全落点偏移。 */
    private static void cushionPass(ServerPlayer player, ServerLevel level) {
        Vec3 motion = player.m_20184_();
        // Acts only when falling faster than 0.35 with at least 3 blocks of fall distance, and
        // only when the predicted landing spot is unsafe.
        if (motion.f_82480_ > -0.35 || player.f_19789_ < 3.0f) return;
        BlockPos landing = landingSpot(player, level);
        if (landing == null || safeStanding(level, landing)) return;
        double radius = Math.max(1.0, ModConfig.FUSION_DIAN_RADIUS.get());
        int span = (int) Math.floor(radius);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                double dist = dx * dx + dz * dz;
                // The strict tie check keeps the first candidate found at a given distance,
                // scanning from the most negative dx and dz outward.
                if (dist > radius * radius || dist >= bestDist) continue;
                BlockPos candidate = landing.m_7918_(dx, 0, dz);
                if (safeStanding(level, candidate)) {
                    bestDist = dist;
                    best = candidate;
                }
            }
        }
        if (best == null) return;
        Vec3 target = Vec3.m_82539_(best);
        Vec3 delta = new Vec3(target.f_82479_ - player.m_20185_(), 0.0, target.f_82481_ - player.m_20189_());
        double length = delta.m_165924_();
        if (length < 0.05) return;
        Vec3 dir = delta.m_82490_(1.0 / length);
        // Horizontal speed is replaced, not added, and aims at the chosen spot. The step is at
        // least 0.02 and never more than the remaining distance, so the player does not overshoot.
        double step = Math.min(length, Math.max(0.02, ModConfig.FUSION_DIAN_STEP.get()));
        player.m_20334_(dir.f_82479_ * step, motion.f_82480_, dir.f_82481_ * step);
        player.f_19864_ = true;
    }

    private static BlockPos landingSpot(ServerPlayer player, ServerLevel level) {
        BlockPos below = player.m_20183_().m_7495_();
        // Looks at most 8 blocks down for the first block with a non-empty collision shape and
        // returns the cell above it. Null means nothing solid was found within range.
        for (int i = 0; i < 8; i++) {
            BlockPos pos = below.m_6625_(i);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos.m_7494_();
            }
        }
        return null;
    }

    private static void eavesPass(ServerPlayer player, ServerLevel level) {
        // Needs rain at the player. The rest works like exposeNoisy, but with the scaled
        // FUSION_YAN_RADIUS.
        if (!level.m_46758_(player.m_20183_())) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, true, false, false));
        double radius = Math.max(1.0, ModConfig.FUSION_YAN_RADIUS.get());
        for (Mob mob : level.m_6443_(Mob.class,
                new AABB(player.m_20183_()).m_82400_(scaled(player, radius)),
                e -> e instanceof Enemy && e.m_6084_())) {
            if (mob.m_20184_().m_165925_() > 0.0001
                    || mob.f_20916_ > 0
                    || mob.m_5448_() != null) {
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, true, false, false));
            }
        }
    }

    /** 卡在方块里时传送到相邻的安全位置。 */
    private static void unstickPass(ServerPlayer player, ServerLevel level) {
        // Acts only while m_5830_() is true. Neighbours are tried in Direction.values() order,
        // including up and down.
        if (!player.m_5830_()) return;
        BlockPos origin = player.m_20183_();
        for (Direction direction : Direction.values()) {
            BlockPos candidate = origin.m_121945_(direction);
            if (!safeStanding(level, candidate)) continue;
            Vec3 center = Vec3.m_82539_(candidate);
            AABB moved = player.m_20191_().m_82386_(center.f_82479_ - player.m_20185_(),
                    center.f_82480_ - player.m_20186_(), center.f_82481_ - player.m_20189_());
            // The move happens only when the player's box, shifted onto the candidate, is free of
            // collisions, and the first such candidate wins.
            if (level.m_45756_(player, moved)) {
                player.m_6021_(center.f_82479_, center.f_82480_, center.f_82481_);
                player.m_5661_(Component.m_237115_("canjuanzhi.msg.rule_chuan"), true);
                return;
            }
        }
    }

    private static void flowPass(ServerPlayer player, ServerLevel level) {
        // The swim modifier is stripped every pass and re-added only while in water, so it ends
        // one pass after leaving.
        if (!player.m_20069_()) return;
        apply(player, Attributes.f_22279_, LIU_WATER_ID, "fusion_liu",
                Math.max(0.0, ModConfig.FUSION_LIU_SWIM.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 30, 1, true, false, false));
        double strength = Math.max(0.0, ModConfig.FUSION_LIU_FLOW.get());
        if (strength <= 0.0) return;
        BlockPos pos = player.m_20183_();
        FluidState fluid = level.m_6425_(pos);
        if (fluid.m_76178_()) return;
        // Flow comes from the fluid at the player's block. Still fluid gives a near-zero vector
        // and no push.
        Vec3 flow = fluid.m_76179_(level, pos);
        if (flow.m_165925_() < 1e-06) return;
        player.m_5997_(flow.f_82479_ * strength, 0.0, flow.f_82481_ * strength);
        player.f_19864_ = true;
    }

    /** 移动越快，对周围敌人施加的减速越强。 */
    private static void gapPass(ServerPlayer player, ServerLevel level) {
        // Amplifier = floor((speed − 0.2) / 0.03), capped at FUSION_CHA_MAX. A speed of 0.32 gives
        // 4, and anything under 0.23 gives 0 and applies nothing.
        double speed = player.m_20184_().m_165924_();
        if (speed < 0.2) return;
        int amplifier = (int) Math.floor((speed - 0.2) / 0.03);
        if (amplifier < 1) return;
        amplifier = Math.min(amplifier, Math.max(1, ModConfig.FUSION_CHA_MAX.get()));
        for (LivingEntity target : enemies(level, player,
                Math.max(1.0, ModConfig.FUSION_CHA_RADIUS.get()))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, amplifier, true, false, false));
        }
    }

    private static void sneakPass(ServerPlayer player) {
        // The sneak bonus is stripped every pass and reapplied only while sneaking.
        if (!player.m_6144_()) return;
        apply(player, Attributes.f_22279_, QIAN_SNEAK_ID, "fusion_qian",
                Math.max(0.0, ModConfig.FUSION_QIAN_SNEAK.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    private static void leapPass(ServerPlayer player) {
        int jump = Math.max(0, ModConfig.FUSION_ZONG_JUMP.get());
        if (jump > 0) {
            // FUSION_ZONG_JUMP is a level, so level 2 becomes amplifier 1. A level of 0 gives no
            // effect.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, jump - 1, true, false, false));
        }
        Vec3 motion = player.m_20184_();
        // Horizontal speed is stored only while airborne and falling faster than 0.2, for onFall
        // to carry into the landing.
        if (!player.m_20096_() && motion.f_82480_ < -0.2) {
            AIR_SPEED.put(player.m_20148_(), new Vec3(motion.f_82479_, 0.0, motion.f_82481_));
        }
    }

    private static void rushPass(ServerPlayer player, ServerLevel level) {
        if (!level.m_46758_(player.m_20183_())) return;
        double move = Math.max(0.0, ModConfig.FUSION_ZHOU_MOVE.get());
        // m_46470_() multiplies the bonus by at least 1: 0.2 × 1.5 gives 0.3.
        if (level.m_46470_()) {
            move *= Math.max(1.0, ModConfig.FUSION_ZHOU_STORM.get());
        }
        if (move <= 0.0) return;
        apply(player, Attributes.f_22279_, ZHOU_RAIN_ID, "fusion_zhou", move,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** 速·定：直接完成范围内熔炉的冶炼，每次结算有数量上限。 */
    private static void forgePass(ServerPlayer player, ServerLevel level) {
        // One budget is shared by every furnace in range for the whole pass, and scanning stops
        // once it is spent.
        int budget = Math.max(1, ModConfig.FUSION_DUAN_PER_PASS.get());
        double radius = Math.max(1.0, ModConfig.FUSION_DUAN_RADIUS.get());
        BlockPos origin = player.m_20183_();
        int span = (int) Math.ceil(radius);
        int minX = origin.m_123341_() - span;
        int maxX = origin.m_123341_() + span;
        int minZ = origin.m_123343_() - span;
        int maxZ = origin.m_123343_() + span;
        int smelted = 0;
        // Chunk coordinates are block coordinates shifted right by 4. Every chunk that overlaps
        // the square around the radius is visited, and chunks for which m_7131_ returns null are
        // skipped.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (smelted >= budget) return;
                    if (!(be instanceof AbstractFurnaceBlockEntity furnace)) continue;
                    BlockPos pos = furnace.m_58899_();
                    double dx = pos.m_123341_() + 0.5 - player.m_20185_();
                    double dy = pos.m_123342_() + 0.5 - player.m_20186_();
                    double dz = pos.m_123343_() + 0.5 - player.m_20189_();
                    // The square from the chunk scan is narrowed to a sphere measured from block
                    // centres.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    smelted += forgeOne(furnace, player, level, budget - smelted);
                }
            }
        }
    }

    private static int forgeOne(AbstractFurnaceBlockEntity furnace, ServerPlayer player, ServerLevel level, int budget) {
        int done = 0;
        int perFuel = Math.max(1, ModConfig.FUSION_DUAN_PER_FUEL.get());
        while (done < budget) {
            ItemStack input = furnace.m_8020_(0);
            // Each loop smelts one input item at once. It needs a non-empty input slot 0,
            // non-empty fuel slot 1, a smelting recipe, and room in output slot 2 for the same
            // item.
            if (input.m_41619_() || furnace.m_8020_(1).m_41619_()) break;
            Optional<SmeltingRecipe> recipe = level.m_7465_()
                    .m_44015_(RecipeType.f_44108_, new SimpleContainer(input), level);
            if (recipe.isEmpty()) break;
            ItemStack result = recipe.get().m_8043_(level.m_9598_());
            if (result.m_41619_()) break;
            ItemStack output = furnace.m_8020_(2);
            if (!output.m_41619_() && (!ItemStack.m_150942_(output, result)
                    || output.m_41613_() + result.m_41613_() > output.m_41741_())) break;
            if (output.m_41619_()) {
                // An empty output receives a copy, so the recipe's result stack is never placed in
                // the furnace directly.
                furnace.m_6836_(2, result.m_41777_());
            } else {
                output.m_41769_(result.m_41613_());
            }
            input.m_41774_(1);
            done++;
            // 每冶炼 perFuel 件消耗一个燃料
            int tally = player.getPersistentData().m_128451_(SMELT_TALLY) + 1;
            if (tally >= perFuel) {
                tally = 0;
                ItemStack fuel = furnace.m_8020_(1);
                fuel.m_41774_(1);
                // An emptied fuel stack is replaced with the empty stack constant so the slot
                // reads as empty.
                if (fuel.m_41619_()) {
                    furnace.m_6836_(1, ItemStack.f_41583_);
                }
            }
            player.getPersistentData().m_128405_(SMELT_TALLY, tally);
        }
        // The furnace is marked changed and a block update is sent only when something was
        // smelted.
        if (done > 0) {
            furnace.m_6596_();
            BlockPos pos = furnace.m_58899_();
            level.m_7260_(pos, furnace.m_58900_(), furnace.m_58900_(), 3);
        }
        return done;
    }

    /** 加快范围内动物的成长与繁殖冷却。 */
    private static void breedPass(ServerPlayer player, ServerLevel level) {
        // Each pass moves every animal's age toward 0 by speed, from either side. −24000 with a
        // speed of 100 becomes −23900, and 50 becomes 0.
        int speed = Math.max(0, ModConfig.FUSION_FAN_SPEED.get());
        if (speed <= 0) return;
        double radius = Math.max(1.0, ModConfig.FUSION_FAN_RADIUS.get());
        for (Animal animal : level.m_6443_(Animal.class,
                new AABB(player.m_20183_()).m_82400_(scaled(player, radius)), Entity::m_6084_)) {
            int age = animal.m_146764_();
            if (age < 0) {
                animal.m_146762_(Math.min(0, age + speed));
            } else if (age > 0) {
                animal.m_146762_(Math.max(0, age - speed));
            }
        }
    }

    /** 冻结或停时期间加速，并延长增益效果。 */
    private static void clockPass(ServerPlayer player) {
        // Acts only while the freeze or stop window is open. The speed modifier is stripped every
        // pass and reapplied here.
        if (!freezeWindowOpen(player)) return;
        apply(player, Attributes.f_22279_, XU_WINDOW_ID, "fusion_xu",
                Math.max(0.0, ModConfig.FUSION_XU_MOVE.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        int extend = Math.max(0, ModConfig.FUSION_XU_EXTEND.get());
        if (extend <= 0) return;
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() != MobEffectCategory.BENEFICIAL) continue;
            // Adds extend ticks to each beneficial effect on every pass of the window, so the
            // effects keep growing while it stays open.
            inst.m_19558_(new MobEffectInstance(inst.m_19544_(), inst.m_19557_() + extend, inst.m_19564_(),
                    inst.m_19571_(), inst.m_19572_(), inst.m_19575_()));
        }
    }

    private static boolean freezeWindowOpen(ServerPlayer player) {
        // Either window counts. Expired entries are compared but left in place here.
        Integer freeze = FREEZE_UNTIL.get(player.m_20148_());
        if (freeze != null && gameTime(player) < freeze) return true;
        Integer stop = STOP_UNTIL.get(player.m_20148_());
        return stop != null && gameTime(player) < stop;
    }

    private static void stridePass(ServerPlayer player) {
        // Only on the ground, and only between a speed of 0.04 and the cap.
        if (!player.m_20096_()) return;
        Vec3 motion = player.m_20184_();
        double speed = motion.m_165924_();
        if (speed < 0.04) return;
        double max = Math.max(0.05, ModConfig.FUSION_BU_MAX.get());
        if (speed >= max) return;
        double push = Math.max(0.0, ModConfig.FUSION_BU_PUSH.get());
        if (push <= 0.0) return;
        // Speed rises by push up to the cap: 0.1 with push 0.05 and max 0.2 gives 0.15, a scale of
        // 1.5.
        double scale = Math.min(max, speed + push) / speed;
        player.m_20334_(motion.f_82479_ * scale, motion.f_82480_, motion.f_82481_ * scale);
        player.f_19864_ = true;
    }

    /** 沿视线水平方向传送到最远的安全位置。 */
    private static void blinkStep(ServerPlayer player, ServerLevel level) {
        // The distance is rounded, with a minimum of 1.
        int distance = Math.max(1, (int) Math.round(ModConfig.FUSION_SHAN_DISTANCE.get()));
        Vec3 look = player.m_20154_();
        Vec3 dir = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (dir.m_165925_() < 1e-06) return;
        dir = dir.m_82541_();
        // The farthest step is tried first, moving back one block at a time. The first safe spot
        // whose shifted box is free of collisions is used.
        for (int step = distance; step >= 1; step--) {
            BlockPos candidate = BlockPos.m_274561_(player.m_20185_() + dir.f_82479_ * step, player.m_20186_() + 0.1,
                    player.m_20189_() + dir.f_82481_ * step);
            if (!safeStanding(level, candidate)) continue;
            Vec3 center = Vec3.m_82539_(candidate);
            AABB moved = player.m_20191_().m_82386_(center.f_82479_ - player.m_20185_(),
                    center.f_82480_ - player.m_20186_(), center.f_82481_ - player.m_20189_());
            if (level.m_45756_(player, moved)) {
                player.m_6021_(center.f_82479_, center.f_82480_, center.f_82481_);
                return;
            }
        }
    }

    private static boolean safeStanding(ServerLevel level, BlockPos pos) {
        // A safe spot is not dangerous, has a block below that passes m_60804_, and has empty
        // collision shapes at the spot and above it, leaving two blocks of clearance.
        if (dangerousAt(level, pos)) return false;
        if (!level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) return false;
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return false;
        return level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private static boolean dangerousAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The f_13076_ tag and six listed blocks count as dangerous, as does f_13132_ fluid at the
        // spot or directly above it.
        if (state.m_204336_(BlockTags.f_13076_) || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)
                || state.m_60713_(Blocks.f_50685_) || state.m_60713_(Blocks.f_152499_)) return true;
        return level.m_6425_(pos).m_205070_(FluidTags.f_13132_)
                || level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13132_);
    }

    // 合一·风雨
    private static void fengyuApex(ServerPlayer player, ServerLevel level) {
        // bringRain keeps its own tick interval. Surface standing applies on every pass.
        bringRain(player, level);
        standOnSurface(player);
        // Out of rain, summon buffs are removed and the method returns. The player's rain bonuses
        // were already stripped this pass, so they are not re-added.
        if (!level.m_46758_(player.m_20183_())) {
            stripSummonBuff(player);
            return;
        }
        double bonus = Math.max(0.0, ModConfig.COMP_FENGYU_SPEED.get());
        apply(player, Attributes.f_22279_, FENGYU_RAIN_ID, "comp_fengyu_rain", bonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        apply(player, Attributes.f_22283_, FENGYU_HASTE_ID, "comp_fengyu_haste", bonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        // The summon list is cleared before the rescan, so summons that left the range lose the
        // buff.
        stripSummonBuff(player);
        if (bonus > 0.0) {
            List<LivingEntity> buffed = new ArrayList<>();
            for (LivingEntity summon : level.m_6443_(LivingEntity.class,
                    new AABB(player.m_20183_()).m_82400_(scaled(player, 24.0)),
                    e -> e.m_6084_() && SummonUtil.ownerOf(e) == player)) {
                apply(summon, Attributes.f_22279_, FENGYU_SUMMON_MOVE_ID, "comp_fengyu_summon", bonus,
                        AttributeModifier.Operation.MULTIPLY_TOTAL);
                apply(summon, Attributes.f_22283_, FENGYU_SUMMON_HASTE_ID, "comp_fengyu_summon_haste", bonus,
                        AttributeModifier.Operation.MULTIPLY_TOTAL);
                buffed.add(summon);
            }
            if (!buffed.isEmpty()) FENGYU_SUMMONS.put(player.m_20148_(), buffed);
        }
        for (LivingEntity target : enemies(level, player,
                Math.max(1.0, ModConfig.COMP_FENGYU_GLOW.get()))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 15, 0, true, false, false));
        }
    }

    // 合一·霜天
    private static void shuangtianApex(ServerPlayer player, ServerLevel level) {
        iceWalk(player, level);
        quench(player, level);
        // The slow uses a scaled radius of 8. The enemy list uses at least 8 or the freeze radius,
        // so it also covers the farther targets that the freeze step needs.
        double chillRadius = scaled(player, 8.0);
        List<LivingEntity> inRange = enemies(level, player,
                Math.max(8.0, ModConfig.COMP_SHUANGTIAN_FREEZE_RADIUS.get()));
        for (LivingEntity target : inRange) {
            if (target.m_20270_(player) > chillRadius) continue;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, true, false, false));
            // Frost damage is dealt once every 20 ticks, not on every pass.
            if (player.f_19797_ % 20 == 0) {
                float chill = Math.max(0.0f, ModConfig.COMP_SHUANGTIAN_CHILL.get().floatValue());
                if (chill > 0.0f) {
                    target.m_6469_(damageSource(level, "bao", player, target), chill);
                }
            }
            // 目标损失的生命越多，减速越强
            double max = Math.max(1.0, target.m_21233_());
            // The slow grows with missing health. With COMP_SHUANGTIAN_SLOW 0.6, a target at 25%
            // health is missing 0.75, so the cut is 0.45 and speed is scaled to 55%.
            double missing = 1.0 - Math.min(1.0, Math.max(0.0, target.m_21223_() / max));
            double cut = Math.max(0.0, Math.min(1.0, ModConfig.COMP_SHUANGTIAN_SLOW.get())) * missing;
            // Cuts of 0.01 or less are removed instead of applied, and the target is not recorded
            // as a foe.
            if (cut <= 0.01) {
                strip(target, Attributes.f_22279_, SHUANGTIAN_SLOW_ID);
                continue;
            }
            apply(target, Attributes.f_22279_, SHUANGTIAN_SLOW_ID, "comp_shuangtian", -cut,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
            COMPOSITE_FOES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(target);
        }
        shuangtianFreeze(player, level, inRange);
    }

    private static void shuangtianFreeze(ServerPlayer player, ServerLevel level, List<LivingEntity> inRange) {
        int need = Math.max(1, ModConfig.COMP_SHUANGTIAN_FREEZE_STACKS.get());
        int duration = Math.max(1, ModConfig.COMP_SHUANGTIAN_FREEZE_DURATION.get());
        int gain = Math.max(0, ModConfig.COMP_SHUANGTIAN_FREEZE_GAIN.get());
        int nearGain = Math.max(0, ModConfig.COMP_SHUANGTIAN_FREEZE_NEAR_GAIN.get());
        int decay = Math.max(0, ModConfig.COMP_SHUANGTIAN_FREEZE_DECAY.get());
        // Both radii are scaled. Targets inside near gain nearGain per pass, others gain gain, and
        // targets beyond radius get no stacks.
        double radius = scaled(player, Math.max(1.0, ModConfig.COMP_SHUANGTIAN_FREEZE_RADIUS.get()));
        double near = scaled(player, Math.max(0.0, ModConfig.COMP_SHUANGTIAN_FREEZE_NEAR.get()));
        UUID owner = player.m_20148_();
        int now = gameTime(player);
        Set<UUID> nearby = new HashSet<>();
        for (LivingEntity target : inRange) {
            if (target.m_20270_(player) > radius) continue;
            UUID id = target.m_20148_();
            nearby.add(id);
            Integer until = SHUANGTIAN_FROZEN.get(id);
            // Targets still frozen gain no stacks but stay in nearby, so their stacks do not
            // decay.
            if (until != null && now < until) continue;
            int added = target.m_20270_(player) <= near ? nearGain : gain;
            FrostMark mark = SHUANGTIAN_FROST.get(id);
            int stacks = (mark == null ? 0 : mark.stacks()) + added;
            // Example: need 5 with nearGain 2. A close target reaches 2, then 4, then 6, and
            // freezes on the third pass, 20 ticks after the first. Its stacks are then cleared.
            if (stacks >= need) {
                freezeSolid(player, level, target, duration);
                SHUANGTIAN_FROST.remove(id);
                continue;
            }
            SHUANGTIAN_FROST.put(id, new FrostMark(owner, stacks));
        }
        // 离开范围的目标寒气衰减
        Iterator<Map.Entry<UUID, FrostMark>> it = SHUANGTIAN_FROST.entrySet().iterator();
        // Only this caster's entries for targets not in range this pass lose decay stacks, and
        // they are removed at zero or below.
        while (it.hasNext()) {
            Map.Entry<UUID, FrostMark> entry = it.next();
            FrostMark mark = entry.getValue();
            if (!owner.equals(mark.owner()) || nearby.contains(entry.getKey())) continue;
            int left = mark.stacks() - decay;
            if (left <= 0) {
                it.remove();
                continue;
            }
            entry.setValue(new FrostMark(owner, left));
        }
        List<LivingEntity> stopped = SHUANGTIAN_STOPPED.computeIfAbsent(owner, key -> new ArrayList<>());
        // Targets still inside their time are frozen again on each pass. Expired ones, or entries
        // without a time, are unfrozen and dropped from the list.
        stopped.removeIf(frozen -> {
            Integer frozenUntil = frozen == null ? null : SHUANGTIAN_FROZEN.get(frozen.m_20148_());
            if (frozenUntil != null && now < frozenUntil) {
                holdFrozen(frozen);
                return false;
            }
            unfreeze(frozen);
            return true;
        });
    }

    private static void freezeSolid(ServerPlayer player, ServerLevel level, LivingEntity target, int duration) {
        // The thaw time is now + duration ticks. Non-mob targets are not given m_21557_(true) and
        // are held only by the modifiers in holdFrozen.
        SHUANGTIAN_FROZEN.put(target.m_20148_(), gameTime(player) + duration);
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
        }
        SHUANGTIAN_STOPPED.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(target);
        holdFrozen(target);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.BLOCKS, 0.8f, 1.1f);
    }

    private static void holdFrozen(LivingEntity target) {
        // m_146917_ is set to 160 and the motion zeroed on every pass. The −1.0 MULTIPLY_TOTAL
        // speed modifier takes the final speed to zero.
        target.m_146917_(160);
        target.m_20256_(Vec3.f_82478_);
        strip(target, Attributes.f_22279_, SHUANGTIAN_FREEZE_ID);
        apply(target, Attributes.f_22279_, SHUANGTIAN_FREEZE_ID, "comp_shuangtian_freeze", -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        strip(target, Attributes.f_22288_, SHUANGTIAN_FREEZE_JUMP_ID);
        apply(target, Attributes.f_22288_, SHUANGTIAN_FREEZE_JUMP_ID, "comp_shuangtian_freeze_jump", -1.0,
                AttributeModifier.Operation.ADDITION);
    }

    private static void unfreeze(LivingEntity target) {
        if (target == null) return;
        // The time entry and both modifiers are removed whether or not the target is alive, but
        // only living mobs get m_21557_(false).
        SHUANGTIAN_FROZEN.remove(target.m_20148_());
        strip(target, Attributes.f_22279_, SHUANGTIAN_FREEZE_ID);
        strip(target, Attributes.f_22288_, SHUANGTIAN_FREEZE_JUMP_ID);
        if (target.m_6084_() && target instanceof Mob mob) {
            mob.m_21557_(false);
        }
    }

    private static void releaseFrost(ServerPlayer player) {
        if (player == null) return;
        UUID owner = player.m_20148_();
        // This caster's frozen targets are released, and every stack this caster owns is dropped.
        List<LivingEntity> stopped = SHUANGTIAN_STOPPED.remove(owner);
        if (stopped != null) {
            for (LivingEntity target : stopped) {
                unfreeze(target);
            }
        }
        SHUANGTIAN_FROST.entrySet().removeIf(entry -> owner.equals(entry.getValue().owner()));
    }

    private static void releaseAllStopped() {
        // Runs when the server stops. Every mob still held by a time stop or shuangtian freeze
        // gets m_21557_(false), so none is left with the flag these features set.
        for (List<LivingEntity> batch : STOPPED.values()) {
            for (LivingEntity target : batch) {
                if (target != null && target.m_6084_() && target instanceof Mob mob) {
                    mob.m_21557_(false);
                }
            }
        }
        STOPPED.clear();
        for (List<LivingEntity> batch : SHUANGTIAN_STOPPED.values()) {
            for (LivingEntity target : batch) {
                unfreeze(target);
            }
        }
        SHUANGTIAN_STOPPED.clear();
        SHUANGTIAN_FROZEN.clear();
        SHUANGTIAN_FROST.clear();
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Releases what the player had placed on other entities, and the light blocks. The
        // player's own timers and cooldowns stay in the maps.
        releaseStop(player);
        releaseFrost(player);
        stripYouyuAllies(player);
        stripZhiSlow(player);
        releaseHush(player);
        dropLight(player);
        stripCompositeFoes(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AbilityRegistry.ensureLawTag(player);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        releaseAllStopped();
    }

    /** 禁律之地配置校验：维度 ID 不存在时告警。 */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        String dim = ModConfig.LAWLESS_DIMENSION.get();
        // A blank or missing setting turns the lawless dimension off, so there is nothing to
        // check.
        if (dim == null || dim.isBlank()) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            // The id is compared as a string with each loaded level's id. The warning is logged
            // only when none matches.
            if (dim.equals(level.m_46472_().m_135782_().toString())) return;
        }
        LOGGER.warn("配置的禁律之地维度不存在，规则不会在该维度失效；id = {}", dim);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHurtFrost(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Applies to any victim, not just players. An expired entry is removed here, and the
        // damage is left unchanged.
        Integer until = SHUANGTIAN_FROZEN.get(victim.m_20148_());
        if (until == null) return;
        if (gameTime(victim) >= until) {
            SHUANGTIAN_FROZEN.remove(victim.m_20148_());
            return;
        }
        // 冰封状态下受到的伤害按倍率放大
        double mult = Math.max(0.0, ModConfig.COMP_SHUANGTIAN_FREEZE_DAMAGE_MULT.get());
        // A multiplier of 0 or less leaves the damage unchanged instead of zeroing it. 1.5 turns 8
        // into 12.
        if (mult <= 0.0) return;
        event.setAmount((float) (event.getAmount() * mult));
    }

    // 合一·无痕
    private static void wuhenApex(ServerPlayer player, ServerLevel level) {
        // 移速加成；潜行与刚击杀后再叠加
        apply(player, Attributes.f_22279_, WUHEN_MOVE_ID, "comp_wuhen_move",
                Math.max(0.0, ModConfig.COMP_WUHEN_SPEED.get()),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        // The sneak bonus reuses FUSION_QIAN_SNEAK under its own id, so it stacks with the
        // rule_su+rule_mo sneak modifier when both apply.
        if (player.m_6144_()) {
            apply(player, Attributes.f_22279_, WUHEN_SNEAK_ID, "comp_wuhen_sneak",
                    Math.max(0.0, ModConfig.FUSION_QIAN_SNEAK.get()),
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        Integer killAt = LAST_KILL.get(player.m_20148_());
        // The kill bonus lasts 60 ticks after the last credited kill.
        if (killAt != null && gameTime(player) - killAt < 60) {
            apply(player, Attributes.f_22279_, WUHEN_KILL_ID, "comp_wuhen_kill",
                    Math.max(0.0, ModConfig.COMP_WUHEN_KILL.get()),
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        // 缩短周围敌人的追踪范围
        double notice = Math.max(0.0, Math.min(1.0, ModConfig.COMP_WUHEN_NOTICE.get()));
        // The modifier on f_22277_ is −(1 − notice). A notice of 0.7 scales the value to 70%, and
        // a notice of 0.99 or more removes the modifier.
        double factor = 1.0 - notice;
        for (LivingEntity entity : enemies(level, player, 16.0)) {
            if (factor <= 0.01) {
                strip(entity, Attributes.f_22277_, WUHEN_NOTICE_ID);
            } else {
                apply(entity, Attributes.f_22277_, WUHEN_NOTICE_ID, "comp_wuhen_notice",
                        -factor, AttributeModifier.Operation.MULTIPLY_TOTAL);
                COMPOSITE_FOES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(entity);
            }
        }
    }

    // 合一·斩罪：冷却就绪时对范围内生命比例最低的敌人造成最大生命百分比伤害（有上限）
    private static void zhanzuiApex(ServerPlayer player, ServerLevel level) {
        // The cooldown is at least 20 ticks. The target is the enemy with the lowest ratio of
        // m_21223_ to max(1, m_21233_), and ties keep the first one found.
        int cd = Math.max(20, ModConfig.COMP_ZHANZUI_SLASH_COOLDOWN.get());
        Integer ready = ZHANZUI_SLASH_READY.get(player.m_20148_());
        if (ready != null && gameTime(player) < ready) return;
        LivingEntity weakest = null;
        double weakRatio = Double.MAX_VALUE;
        for (LivingEntity entity : enemies(level, player,
                Math.max(1.0, ModConfig.COMP_ZHANZUI_SLASH_RADIUS.get()))) {
            double ratio = entity.m_21223_() / Math.max(1.0, entity.m_21233_());
            if (ratio < weakRatio) {
                weakRatio = ratio;
                weakest = entity;
            }
        }
        if (weakest == null) return;  // 范围内无敌人时不进入冷却
        ZHANZUI_SLASH_READY.put(player.m_20148_(), gameTime(player) + cd);
        // Damage is max health × SLASH_PCT, capped at SLASH_CAP: 40 × 0.1 = 4 against a cap of 10
        // deals 4.
        double raw = weakest.m_21233_()
                * Math.max(0.0, ModConfig.COMP_ZHANZUI_SLASH_PCT.get());
        double hit = Math.min(Math.max(0.0, ModConfig.COMP_ZHANZUI_SLASH_CAP.get()), raw);
        if (hit > 0.0) {
            weakest.m_6469_(damageSource(level, "po", player, weakest), (float) hit);
        }
    }

    // 合一·山岳：击退抗性、移除飘浮、缩短负面效果，并让击杀层数到期失效
    private static void shanyueApex(ServerPlayer player, ServerLevel level) {
        // ADDITION 1.0 on f_22278_ is re-added every pass, and stripFusionModifiers removes it
        // once the apex stops.
        apply(player, Attributes.f_22278_, SHANYUE_KNOCKBACK_ID, "comp_shanyue_knockback", 1.0,
                AttributeModifier.Operation.ADDITION);
        player.m_21195_(MobEffects.f_19620_);
        // Runs in the same tick as a possible suPass drain, so only the larger of the two rates is
        // applied.
        drainHarmful(player, Math.max(0.0, Math.min(1.0, ModConfig.COMP_SHANYUE_DEBUFF_CUT.get())));
        Integer lastHit = SHANYUE_STACKS_UNTIL.get(player.m_20148_());
        // Stacks are cleared once their expiry passes. onHurtShanyue checks the expiry itself, so
        // stale stacks are ignored until this runs.
        if (lastHit != null && gameTime(player) >= lastHit) {
            SHANYUE_STACKS.remove(player.m_20148_());
            SHANYUE_STACKS_UNTIL.remove(player.m_20148_());
        }
    }

    /**
     * 合一·山岳：单次伤害封顶、击杀层数减伤，致命伤害时保底（有冷却）。
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHurtShanyue(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (lawless(player)) return;
        // Skipped while player.m_7500_() is true.
        if (player.m_7500_()) return;
        RuleAbility data = ModCapabilities.rules(player);
        if (data == null || !apex(data, "rule_c_shanyue")) return;
        float amount = event.getAmount();
        if (amount <= 0.0f) return;
        double max = Math.max(1.0, player.m_21233_());
        double cap = Math.max(0.0, Math.min(1.0, ModConfig.COMP_SHANYUE_DAMAGE_CAP.get()));
        if (cap > 0.0) {
            // A single hit is capped at a fraction of max health: with 20 max health and a cap of
            // 0.4, no hit deals more than 8.
            amount = (float) Math.min(amount, max * cap);
        }
        Integer stacks = SHANYUE_STACKS.get(player.m_20148_());
        Integer stacksUntil = SHANYUE_STACKS_UNTIL.get(player.m_20148_());
        if (stacks != null && stacksUntil != null && stacks > 0 && gameTime(player) < stacksUntil) {
            // Each stack reduces damage by KILL_REDUCE, up to 90% in total: 3 stacks × 0.2 leave
            // 40%.
            double reduce = Math.min(0.9,
                    Math.max(0.0, ModConfig.COMP_SHANYUE_KILL_REDUCE.get()) * stacks);
            amount = (float) (amount * (1.0 - reduce));
        }
        float health = player.m_21223_();
        // A hit that would kill is cut to health − LAST_STAND (6 − 1 deals 5), at most once per
        // cooldown. The cooldown is in raw ticks, and f_19802_ is raised to the configured
        // immunity.
        if (amount >= health) {
            Integer ready = SHANYUE_READY.get(player.m_20148_());
            if (ready == null || gameTime(player) >= ready) {
                amount = (float) Math.max(0.0,
                        health - Math.max(0.0, ModConfig.COMP_SHANYUE_LAST_STAND.get()));
                SHANYUE_READY.put(player.m_20148_(),
                        gameTime(player) + Math.max(0, ModConfig.COMP_SHANYUE_COOLDOWN.get()));
                player.f_19802_ = Math.max(player.f_19802_,
                        Math.max(0, ModConfig.COMP_SHANYUE_IMMUNITY.get()));
                player.m_5661_(Component.m_237115_("canjuanzhi.msg.comp_shanyue"), true);
            }
        }
        // Runs at NORMAL priority, before onHurt at LOW. Among NORMAL handlers such as
        // onHurtFrost, the order follows registration, not priority.
        event.setAmount(amount);
    }

    // 合一·山岳：免疫击退
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        if (lawless(target)) return;
        RuleAbility data = ModCapabilities.rules(target);
        if (data != null && apex(data, "rule_c_shanyue")) {
            // Any knockback on a player with the shanyue apex is cancelled, unless the player is
            // lawless.
            event.setCanceled(true);
        }
    }

    // 合一·幽域：削弱范围内敌人、减速非友方投射物、强化友方
    private static void youyuApex(ServerPlayer player, ServerLevel level) {
        double radius = Math.max(1.0, ModConfig.COMP_YOUYU_RADIUS.get());
        double slowPct = Math.max(0.0, Math.min(1.0, ModConfig.COMP_YOUYU_SLOW.get()));
        // Enemies are found in the scaled radius. Each one gets two effects and three modifiers,
        // and is recorded for removal on the next pass.
        for (LivingEntity entity : enemies(level, player, radius)) {
            entity.m_7292_(new MobEffectInstance(
                    MobEffects.f_19610_, 15, 0, true, false, false));
            entity.m_7292_(new MobEffectInstance(
                    MobEffects.f_19619_, 15, 0, true, false, false));
            apply(entity, Attributes.f_22279_, YOUYU_SLOW_ID, "comp_youyu_slow",
                    -slowPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
            apply(entity, Attributes.f_22283_, YOUYU_HASTE_ID, "comp_youyu_haste",
                    -slowPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
            apply(entity, Attributes.f_22277_, YOUYU_NOTICE_ID, "comp_youyu_notice",
                    -0.6, AttributeModifier.Operation.MULTIPLY_TOTAL);
            COMPOSITE_FOES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(entity);
        }

        // 非友方投射物减速
        double projMult = Math.max(0.0, Math.min(1.0, ModConfig.COMP_YOUYU_PROJ_SLOW.get()));
        for (Projectile proj : level.m_6443_(
                Projectile.class,
                new AABB(player.m_20183_()).m_82400_(
                        scaled(player, radius)), Entity::m_6084_)) {
            // Projectiles with no shooter, or whose shooter is not an ally, are slowed. The factor
            // applies on every pass, so 0.5 compounds to 0.25 after two passes.
            Entity shooter = proj.m_19749_();
            if (shooter != null && SummonUtil.isAlly(shooter, player.m_20148_())) continue;
            proj.m_20256_(proj.m_20184_().m_82490_(projMult));
        }

        // 友方玩家与召唤物：攻击与护甲加成
        double allyAtk = Math.max(0.0, ModConfig.COMP_YOUYU_ALLY_ATTACK.get());
        double allyArmor = Math.max(0.0, ModConfig.COMP_YOUYU_ALLY_ARMOR.get());
        // The ally list is cleared before the rescan, so allies that left the range lose the
        // buffs.
        stripYouyuAllies(player);
        List<LivingEntity> affected = new ArrayList<>();
        for (LivingEntity ally : level.m_6443_(
                LivingEntity.class,
                new AABB(player.m_20183_()).m_82400_(
                        scaled(player, radius)), Entity::m_6084_)) {
            if (ally == player) continue;
            // Allies are players that SummonUtil.isAlly accepts, plus entities whose owner is this
            // player. The caster is skipped.
            boolean isPlayerAlly = ally instanceof Player
                    && SummonUtil.isAlly(ally, player.m_20148_());
            boolean isSummon = SummonUtil.ownerOf(ally) == player;
            if (!(isPlayerAlly || isSummon)) continue;
            apply(ally, Attributes.f_22281_, YOUYU_ALLY_ATTACK_ID, "comp_youyu_attack",
                    allyAtk, AttributeModifier.Operation.MULTIPLY_TOTAL);
            apply(ally, Attributes.f_22284_, YOUYU_ALLY_ARMOR_ID, "comp_youyu_armor",
                    allyArmor, AttributeModifier.Operation.ADDITION);
            affected.add(ally);
        }
        if (!affected.isEmpty()) YOUYU_ALLIES.put(player.m_20148_(), affected);
    }

    private static void stripYouyuAllies(ServerPlayer player) {
        // Allies that have died are skipped. The list is removed from the map either way.
        List<LivingEntity> allies = YOUYU_ALLIES.remove(player.m_20148_());
        if (allies == null) return;
        for (LivingEntity ally : allies) {
            if (ally == null || !ally.m_6084_()) continue;
            strip(ally, Attributes.f_22281_, YOUYU_ALLY_ATTACK_ID);
            strip(ally, Attributes.f_22284_, YOUYU_ALLY_ARMOR_ID);
        }
    }

    /** 踩水：脚下是液体且离液面不足 1.35 格、未在上升时，停在液面上。 */
    private static void standOnSurface(ServerPlayer player) {
        // Players already reporting m_20069_() are skipped. Otherwise the player stands on a
        // non-empty fluid directly below, as described above.
        if (player.m_20069_()) return;
        BlockPos below = player.m_20183_().m_7495_();
        if (player.m_9236_().m_6425_(below).m_76178_()) return;
        if (player.m_20186_() - below.m_123342_() >= 1.35 || player.m_20184_().f_82480_ > 0.0) return;
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /** 身处禁律之地且未持终律时，规则失效。 */
    private static boolean lawless(ServerPlayer player) {
        // A player is lawless only when inside the configured dimension and without rule_zhonglv.
        return inLawless(player) && !wearsFinalLaw(player);
    }

    private static boolean inLawless(ServerPlayer player) {
        // A blank or missing setting means no dimension is lawless.
        String dimension = ModConfig.LAWLESS_DIMENSION.get();
        if (dimension == null || dimension.isBlank()) return false;
        return dimension.equals(player.m_9236_().m_46472_().m_135782_().toString());
    }

    private static boolean wearsFinalLaw(ServerPlayer player) {
        RuleAbility data = ModCapabilities.rules(player);
        // Only rule_zhonglv being directly active counts; a composite or rule_lu does not.
        return data != null && data.isActive("rule_zhonglv");
    }

    /** 进入禁律之地时撤销所有规则增益，首次进入时提示。 */
    private static void enterLawless(ServerPlayer player) {
        // The same releases as at logout, plus the fusion and composite strips and the unmute, for
        // state recorded in MUTED.
        releaseStop(player);
        releaseFrost(player);
        stripFusionModifiers(player);
        stripCompositeBuffs(player);
        stripZhiSlow(player);
        releaseHush(player);
        if (MUTED.remove(player.m_20148_())) player.m_20225_(false);
        // The entry message appears only when the flag was not already TRUE.
        if (!Boolean.TRUE.equals(LAWLESS.put(player.m_20148_(), Boolean.TRUE))) {
            player.m_5661_(Component.m_237115_("canjuanzhi.msg.lawless"), true);
        }
    }

    private static DamageSource damageSource(
            ServerLevel level,
            String id,
            Entity source,
            LivingEntity victim) {
        // Builds the key canjuanzhi:<id> in the damage-type registry and looks it up in the
        // level's registry access.
        ResourceKey<DamageType> key =
                ResourceKey.m_135785_(
                        Registries.f_268580_,
                        new ResourceLocation(
                                "canjuanzhi", id));
        Holder.Reference<DamageType> holder =
                level.m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(key);
        return new DamageSource(
                holder,
                source == null ? victim : source,
                source);
    }

    private static List<LivingEntity> enemies(
            ServerLevel level,
            ServerPlayer player,
            double radius) {
        // The box is the player's block inflated by the scaled radius on every side, so the area
        // is a cube. Its corners reach about 1.7 times the radius.
        return level.m_6443_(LivingEntity.class,
                new AABB(player.m_20183_()).m_82400_(scaled(player, radius)),
                e -> e instanceof Enemy
                        && e.m_6084_()
                        && e != player);
    }

    private static boolean raging(ServerPlayer player) {
        Integer last = LAST_KILL.get(player.m_20148_());
        if (last == null) return false;
        // The window is RULE_SHENG_RAGE seconds × 20: 10 seconds gives 200 ticks.
        return gameTime(player) - last
                < Math.max(0, ModConfig.RULE_SHENG_RAGE.get()) * 20;
    }

    /** 是否有持该规则的玩家覆盖此位置。 */
    private static boolean anyRuleNear(ServerLevel level, Vec3 at, String ruleId) {
        // Returns true exactly when ruleOwnerNear finds a player.
        return ruleOwnerNear(level, at, ruleId) != null;
    }

    /** 返回第一个持有该规则且其范围覆盖此位置的玩家。 */
    private static ServerPlayer ruleOwnerNear(ServerLevel level, Vec3 at, String ruleId) {
        // Players are checked in the level's list order. Lawless players and those without the
        // rule are skipped, and the first whose radius covers the point is returned.
        for (ServerPlayer player : level.m_6907_()) {
            if (lawless(player)) continue;
            RuleAbility data = ModCapabilities.rules(player);
            if (data == null || !on(data, ruleId)) continue;
            // rule_ding and rule_sheng read their own radius settings, and rule_sheng's is
            // enlarged by the rule_xi fusion. Every other rule uses 12.
            double radius = switch (ruleId) {
                case "rule_ding" -> ModConfig.RULE_DING_RADIUS.get();
                // 习·生：扩大“生”的范围
                case "rule_sheng" -> ModConfig.RULE_SHENG_RADIUS.get()
                        * (fused(data, "rule_xi", "rule_sheng")
                        ? Math.max(1.0, ModConfig.FUSION_GE_SCALE.get()) : 1.0);
                default -> 12.0;
            };
            // Squared distances are compared, which avoids a square root: a radius of 12 accepts
            // any squared distance up to 144.
            if (player.m_20238_(at) <= radius * radius) return player;
        }
        return null;
    }
}
