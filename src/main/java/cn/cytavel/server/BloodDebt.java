/*
 * Gives players who have unlocked the ability an attack-damage multiplier and flat armor while
 * they are missing at least 40% of max health. On player ticks where f_19797_ is a multiple of 20,
 * onPlayerTick removes both modifiers. If the player is still in debt, it re-adds them, sized by
 * tierOf from the use count and how much health is missing. Time spent in debt raises that count
 * once per 600 game ticks. A higher count moves the player up the tiers that table parses from
 * ModConfig.XUEZHAI_TIERS.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.cap.XuezhaiAbility;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 血债 —— 被动伤害加成。
 * <p>
 * 血越少杀伤力越高。
 * <ul>
 *   <li>加成按当前熟练度档位计算</li>
 *   <li>伤害/护甲加成每秒刷新覆盖、不叠加；血回上去立刻撤掉</li>
 * </ul>
 */
public final class BloodDebt {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 伤害/护甲加成 modifier ——每秒覆盖刷新 */
    private static final UUID DAMAGE_ID = UUID.nameUUIDFromBytes("canjuanzhi:xuezhai:damage".getBytes());
    /**
     * Fixed name-based UUIDs let each refresh remove exactly the modifiers the previous one added,
     * so they are replaced instead of stacked.
     */
    private static final UUID ARMOR_ID  = UUID.nameUUIDFromBytes("canjuanzhi:xuezhai:armor".getBytes());

    /** 血债阈值 —— 缺血百分比 ≥ 此值才是"欠血" */
    private static final float THRESHOLD = 0.4f;
    /** 熟练度计数间隔（每 30 秒 +1 次数） */
    private static final long COUNT_INTERVAL = 600L;

    private BloodDebt() {}

    /**
     * One config row: debts is the use count from which the row applies. per is the bonus per 10%
     * of missing health, cap bounds the total bonus, and armor is flat armor.
     */
    public record Tier(int debts, double per, double cap, double armor) {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Only ticks where f_19797_ is a multiple of 20 get through, so the work below runs at
        // most once every 20 ticks.
        if (player.f_19797_ % 20 != 0) return;

        XuezhaiAbility data = ModCapabilities.xuezhai(player);
        if (data == null || !data.isUnlocked()) return;

        // 当前缺血百分比
        float max = player.m_21233_();
        // Clamped to 0 so health above max never yields a negative value; a max of 0 counts as no
        // debt.
        float missing = max <= 0 ? 0f : Math.max(0f, 1f - player.m_21223_() / max);
        boolean debt = missing >= THRESHOLD;

        // 先撤掉旧加成——血回上去了也要清干净
        AttributeInstance dmgInstance = player.m_21051_(Attributes.f_22281_);
        AttributeInstance armorInstance = player.m_21051_(Attributes.f_22284_);
        if (dmgInstance != null) dmgInstance.m_22120_(DAMAGE_ID);
        if (armorInstance != null) armorInstance.m_22120_(ARMOR_ID);

        if (!debt) {
            data.setActive(false);
            return;
        }

        Tier tier = tierOf(data.getUses());
        // 缺血每 10% 算一档，至少 1 档、最多 10 档
        int reachedTiers = Math.min(10, Math.max(1, (int) (missing * 10)));
        double dmgBonus = Math.min(tier.per() * reachedTiers, tier.cap());

        if (dmgInstance != null && dmgBonus > 0) {
            // MULTIPLY_TOTAL with 0.30 scales the final attack damage by 1.30.
            dmgInstance.m_22118_(new AttributeModifier(DAMAGE_ID, "canjuanzhi.xuezhai.damage",
                    dmgBonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (armorInstance != null && tier.armor() > 0) {
            armorInstance.m_22118_(new AttributeModifier(ARMOR_ID, "canjuanzhi.xuezhai.armor",
                    tier.armor(), AttributeModifier.Operation.ADDITION));
        }

        data.setActive(true);

        // 欠血期间每 30 秒熟练度 +1
        long now = player.m_284548_().m_46467_();
        // Measured in game time; a count lands as soon as the stored last-count tick is at least
        // 600 behind now.
        if (now - data.getLastCountTick() >= COUNT_INTERVAL) {
            data.setLastCountTick(now);
            int uses = data.addUse();
            LOGGER.info("cytavel: 血债 owner={} 缺血={}% 伤害加成={} 熟练度={}",
                    player.m_6302_(), (int) (missing * 100), String.format("%.0f%%", dmgBonus * 100), uses);
        }
    }

    /** 按熟练度查档 */
    public static Tier tierOf(int debts) {
        List<Tier> all = table();
        // With an empty table, the built-in per 0.06 and cap 0.48 apply. With rows, the fields
        // start at 0 and only reached rows can set them. If no row is reached, per and cap stay 0
        // and the first row's debts is still reported.
        Tier cur = all.isEmpty() ? new Tier(0, 0.06, 0.48, 0.0) : all.get(0);
        double per = all.isEmpty() ? 0.06 : 0;
        double cap = all.isEmpty() ? 0.48 : 0;
        double armor = 0;
        for (Tier t : all) {
            // Rows are sorted ascending, so the first unreached row ends the scan. For rows "0:
            // per=0.05, cap=0.3" and "20: cap=0.5, armor=2", debts 25 yields per 0.05, cap 0.5 and
            // armor 2.
            if (debts < t.debts()) break;
            // 分段累积——各字段独立生效，未配置的继承前一档
            if (t.per() > 0)   per = t.per();
            if (t.cap() > 0)   cap = t.cap();
            if (t.armor() > 0) armor = t.armor();
            cur = t;
        }
        return new Tier(cur.debts(), per, cap, armor);
    }

    private static List<Tier> cache = null;
    private static int cacheHash = 0;

    private static List<Tier> table() {
        List<? extends String> lines = ModConfig.XUEZHAI_TIERS.get();
        // The list's hashCode is the change check, so the table is rebuilt only when the config
        // contents change.
        int hash = lines == null ? 0 : lines.hashCode();
        if (cache != null && hash == cacheHash) return cache;

        List<Tier> out = new ArrayList<>();
        if (lines != null) {
            for (String s : lines) {
                if (s == null || s.isBlank()) continue;
                // Row format is "debts: per=x, cap=y, armor=z". Keys are case-insensitive, unknown
                // keys and unparsable values are skipped, and a row whose prefix is not an integer
                // is dropped.
                String[] colon = s.split(":", 2);
                if (colon.length < 2) continue;
                int debts;
                try { debts = Integer.parseInt(colon[0].trim()); }
                catch (NumberFormatException e) { continue; }

                double per = 0, cap = 0, armor = 0;
                for (String pair : colon[1].split(",")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length < 2) continue;
                    try {
                        double v = Double.parseDouble(kv[1].trim());
                        switch (kv[0].trim().toLowerCase()) {
                            // Negative values become 0, which tierOf treats as unset, so the value
                            // is inherited from the previous row.
                            case "per"   -> per   = Math.max(0, v);
                            case "cap"   -> cap   = Math.max(0, v);
                            case "armor" -> armor = Math.max(0, v);
                            default -> {}
                        }
                    } catch (NumberFormatException ignored) {}
                }
                out.add(new Tier(debts, per, cap, armor));
            }
            out.sort((a, b) -> Integer.compare(a.debts(), b.debts()));
        }
        cache = out;
        cacheHash = hash;
        return out;
    }
}
