/*
 * Nine player passives, each gated on the matching CombatAbility from ModCapabilities being
 * unlocked. onHurt scales damage: ward acts on the player being hit, vigor on a player's own hit.
 * onKill credits scavenge through SoulRecorder.creditKiller. onTick runs once every 20 player
 * ticks: it re-applies attribute modifiers, short mob effects and the sense aura, and every 1200
 * ticks adds one to the count of six timed passives. Strength values are config values scaled by
 * AbilityTiers.multOf. The status helpers format the unscaled config values into translated lines,
 * and return empty strings while an ability is locked.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** 九项通用被动：tough / swift / resist / breathe / sense / sate / scavenge / ward / vigor。 */
public final class CommonNine {
    private CommonNine() {}

    // ---------------- 伤害 ----------------

    /** 受击：ward 护佑期内减伤并刷新护佑时间；出手：vigor 亲手一击加伤。 */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // The ward window is a deadline stored in the victim's persistent data under
            // "canjuanzhi_ward" and compared with the level's m_46467_ value. Example: WARD_REDUCE
            // 0.3 with multOf 2 gives k 0.6, so damage ×0.4; k is capped at 0.9 so at least 10%
            // gets through.
            if (learned(victim, "ward") && victim.getPersistentData().m_128451_("canjuanzhi_ward") > victim.m_9236_().m_46467_()) {
                double k = Math.min(0.9, ModConfig.WARD_REDUCE.get() * AbilityTiers.multOf("ward", victim));
                event.setAmount(event.getAmount() * (float) (1.0 - k));
            }
            // The refresh comes after the check, so the current hit is judged against the window
            // an earlier hit set. Example: WARD_SECONDS 5 gives a deadline of now + 120.
            if (learned(victim, "ward")) victim.getPersistentData().m_128405_("canjuanzhi_ward", (int) victim.m_9236_().m_46467_() + ModConfig.WARD_SECONDS.get() * 20 + 20);
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // Example: VIGOR_BONUS 0.2 with multOf 1 gives ×1.2; onTick also adds the same scaled
            // value as an attribute modifier, so both apply.
            if (learned(attacker, "vigor") && event.getSource().m_7640_() == attacker) {   // 亲手一击加伤
                event.setAmount((float) (event.getAmount() * (1.0 + ModConfig.VIGOR_BONUS.get() * AbilityTiers.multOf("vigor", attacker))));
            }
        }
    }

    /** 击杀相关：scavenge（计数累积 + 概率额外掉落）。 */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        ServerPlayer killer = SoulRecorder.creditKiller(event.getEntity(), event.getSource());
        if (killer == null) return;
        if (learned(killer, "scavenge")) {
            // Returns before counting, so killing a player neither counts nor rolls a drop.
            if (event.getEntity() instanceof ServerPlayer) return;
            // The count goes up on every non-player kill, whatever the drop roll does.
            if (ModCapabilities.scavenge(killer) != null) ModCapabilities.scavenge(killer).addCount();
            // The chance is scaled by multOf; one of two items is chosen by a boolean roll and
            // given to the killer.
            if (killer.m_217043_().m_188500_() < ModConfig.SCAVENGE_CHANCE.get() * AbilityTiers.multOf("scavenge", killer)) {
                ItemStack loot = new ItemStack(killer.m_217043_().m_188499_() ? Items.f_42406_ : Items.f_42500_);
                killer.m_150109_().m_36054_(loot);
            }
        }
    }

    /** 每秒刷新属性修饰、药水效果与感知光环；每 60 秒为已解锁的被动累计计数。 */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // With multOf 1 the effect lengths of 60 and 40 outlast this 20-tick gap, so the effects
        // never lapse between refreshes.
        if (player.f_19797_ % 20 != 0) return;          // 每秒一次即可
        // 1200 is a multiple of 20, so this still passes the gate above. vigor, scavenge and ward
        // are not counted here; scavenge counts in onKill.
        if (player.f_19797_ % 1200 == 0) {              // 每 60 秒：已解锁的被动计数 +1
            for (String id : List.of("tough", "swift", "resist", "breathe", "sense", "sate")) {
                CombatAbility data = switch (id) {
                    case "tough" -> ModCapabilities.tough(player);
                    case "swift" -> ModCapabilities.swift(player);
                    case "resist" -> ModCapabilities.resist(player);
                    case "breathe" -> ModCapabilities.breathe(player);
                    case "sense" -> ModCapabilities.sense(player);
                    default -> ModCapabilities.sate(player);
                };
                if (data != null && data.isUnlocked()) data.addCount();
            }
        }

        // Each call removes the old modifier and adds it back, so changes to config or tier, or
        // locking the ability, take effect within a second.
        apply(player, Attributes.f_22276_, TOUGH_ID, "tough", learned(player, "tough"), ModConfig.TOUGH_HP.get() * AbilityTiers.multOf("tough", player), AttributeModifier.Operation.ADDITION);
        apply(player, Attributes.f_22279_, SWIFT_ID, "swift", learned(player, "swift"), ModConfig.SWIFT_MOVE.get() * AbilityTiers.multOf("swift", player), AttributeModifier.Operation.MULTIPLY_TOTAL);

        if (learned(player, "resist")) {
            // Capped at 1.0.
            apply(player, Attributes.f_22278_, RESIST_ID, "resist", true, Math.min(1.0, ModConfig.RESIST_KNOCKBACK.get() * AbilityTiers.multOf("resist", player)), AttributeModifier.Operation.ADDITION);
        } else {
            apply(player, Attributes.f_22278_, RESIST_ID, "resist", false, 0.0, AttributeModifier.Operation.ADDITION);
        }

        if (learned(player, "vigor")) {
            apply(player, Attributes.f_22281_, VIGOR_ID, "vigor", true, ModConfig.VIGOR_BONUS.get() * AbilityTiers.multOf("vigor", player), AttributeModifier.Operation.ADDITION);
        } else {
            apply(player, Attributes.f_22281_, VIGOR_ID, "vigor", false, 0.0, AttributeModifier.Operation.ADDITION);
        }

        if (learned(player, "breathe")) player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, (int)(60 * AbilityTiers.multOf("breathe", player)), 0, true, false, false));
        if (learned(player, "sate")) player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, (int)(40 * AbilityTiers.multOf("sate", player)), 0, true, false, false));
        if (learned(player, "sense")) {
            double radius = ModConfig.SENSE_RADIUS.get() * AbilityTiers.multOf("sense", player);
            // Hits every living entity in the box except the player, other players included; each
            // gets a 100-tick effect renewed every second while in range.
            for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(radius))) {
                if (e == player) continue;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, true, false, false)); // 周围生物，光环
            }
        }
    }

    /**
     * Fixed ids let apply() find and remove the modifier it added on the previous pass; modifiers
     * added under any other id would not be removed by this code.
     */
    private static final UUID TOUGH_ID = UUID.fromString("3d5a8e10-7c42-4f96-a1b8-24e7c0935d6f"); // 最大生命
    private static final UUID SWIFT_ID = UUID.fromString("8f2c46b3-9d15-47e0-b6a3-51c8e270f94d"); // 移动速度
    private static final UUID RESIST_ID = UUID.fromString("a1e94f57-2b63-48d5-9c07-6e3a81b4c2f0"); // 击退抗性
    private static final UUID VIGOR_ID = UUID.fromString("c47b1d28-5e90-4a13-8f62-b7d540e1a836"); // 攻击伤害

    private static void apply(ServerPlayer player, Attribute attr, UUID id, String name, boolean on, double value, AttributeModifier.Operation op) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        // Removal always happens first, and a modifier is added back only when on and value is
        // non-zero, so a locked ability or a zero value leaves none.
        inst.m_22120_(id);
        if (on && value != 0.0) inst.m_22118_(new AttributeModifier(id, name, value, op));
    }

    private static boolean learned(ServerPlayer player, String id) {
        // Any id not listed falls back to the vigor capability.
        CombatAbility data = switch (id) {
            case "tough" -> ModCapabilities.tough(player);
            case "swift" -> ModCapabilities.swift(player);
            case "vigor" -> ModCapabilities.vigor(player);
            case "scavenge" -> ModCapabilities.scavenge(player);
            case "resist" -> ModCapabilities.resist(player);
            case "sense" -> ModCapabilities.sense(player);
            case "sate" -> ModCapabilities.sate(player);
            case "breathe" -> ModCapabilities.breathe(player);
            case "ward" -> ModCapabilities.ward(player);
            default -> ModCapabilities.vigor(player);
        };
        return data != null && data.isUnlocked();
    }

    // ---------------- 状态栏 ----------------

    private static String line(CombatAbility data, String key, Object... args) {
        // An empty string when the capability is missing or locked.
        return (data == null || !data.isUnlocked()) ? "" : Component.m_237110_(key, args).getString();
    }

    public static String statusTough(ServerPlayer p) {
        // Every status line formats the raw config value without AbilityTiers.multOf; the swift,
        // resist, scavenge, vigor and ward-reduce values are ×100 to show as percents.
        return line(ModCapabilities.tough(p), "canjuanzhi.status.tough", String.format("%.0f", ModConfig.TOUGH_HP.get())); }
    public static String statusSwift(ServerPlayer p) {
        return line(ModCapabilities.swift(p), "canjuanzhi.status.swift", String.format("%.0f", ModConfig.SWIFT_MOVE.get() * 100)); }
    public static String statusResist(ServerPlayer p) {
        return line(ModCapabilities.resist(p), "canjuanzhi.status.resist", String.format("%.0f", ModConfig.RESIST_KNOCKBACK.get() * 100)); }
    public static String statusBreathe(ServerPlayer p) {
        return line(ModCapabilities.breathe(p), "canjuanzhi.status.breathe"); }
    public static String statusSense(ServerPlayer p) {
        return line(ModCapabilities.sense(p), "canjuanzhi.status.sense", String.format("%.0f", ModConfig.SENSE_RADIUS.get())); }
    public static String statusSate(ServerPlayer p) {
        return line(ModCapabilities.sate(p), "canjuanzhi.status.sate"); }
    public static String statusScavenge(ServerPlayer p) {
        return line(ModCapabilities.scavenge(p), "canjuanzhi.status.scavenge", String.format("%.0f", ModConfig.SCAVENGE_CHANCE.get() * 100)); }
    public static String statusWard(ServerPlayer p) {
        return line(ModCapabilities.ward(p), "canjuanzhi.status.ward", String.valueOf(ModConfig.WARD_SECONDS.get()), String.format("%.0f", ModConfig.WARD_REDUCE.get() * 100)); }
    public static String statusVigor(ServerPlayer p) {
        return line(ModCapabilities.vigor(p), "canjuanzhi.status.vigor", String.format("%.0f", ModConfig.VIGOR_BONUS.get() * 100)); }
}
