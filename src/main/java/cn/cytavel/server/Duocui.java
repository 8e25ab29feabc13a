/*
 * Steals effects on kills. When SoulRecorder.creditKiller names a player, that killer gets copies
 * of the victim's strongest beneficial effects. How many are taken and how long they last come
 * from a tier chosen by the killer's total steal count. Each successful steal raises that count,
 * so later kills can reach higher tiers. Tiers are parsed from the DUOCUI_TIERS config list on
 * first use and parsed again only when the list's hashCode changes.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DuocuiAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 「夺粹」工具类（服务端）：击败生物时夺取其正向增益。
 * 阶梯写在 ModConfig.DUOCUI_TIERS（用到才解析）。
 * 累计夺取 N 次后（含 N）进入该阶梯：每次击败夺取 count 个增益，时长 ×mult。
 */
public final class Duocui {

    private Duocui() {}

    /**
     * Both values are in ticks: at least 40 ticks between hints, and no stolen effect lasts under
     * 100 ticks.
     */
    private static final int HINT_COOLDOWN = 40;
    private static final int MIN_DURATION = 100;

    /**
     * In the parsed table, steals is a threshold; in the Tier returned by tierOf, it is the
     * player's actual count.
     */
    public record Tier(int steals, int count, double mult) {}

    /* ---------- 触发：击败生物夺取增益 ---------- */

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        ServerPlayer killer = SoulRecorder.creditKiller(event.getEntity(), event.getSource());
        if (killer == null) return;
        Tier tier = tierFor(killer);
        if (tier == null) return;
        // Returns null above if the killer has not unlocked the ability, so nothing below runs for
        // such players.
        List<MobEffectInstance> stolen = pick(event.getEntity().m_21220_(), tier.count());
        if (stolen.isEmpty()) return; // 无正向增益则不算
        List<String> names = new ArrayList<>();
        for (MobEffectInstance e : stolen) {
            // Scales the victim's remaining duration: 600 × 0.5 gives 300; 150 × 0.5 gives 75,
            // which is raised to 100.
            int dur = Math.max(MIN_DURATION, (int) Math.round(e.m_19557_() * tier.mult()));
            // Keeps the victim's effect and amplifier and gives the killer a fresh instance rather
            // than the victim's own.
            killer.m_7292_(new MobEffectInstance(e.m_19544_(), dur, e.m_19564_(), false, true, true));
            names.add(e.m_19544_().m_19482_().getString());
        }
        DuocuiAbility data = ModCapabilities.duocui(killer);
        // 累计夺取次数
        if (data != null) data.addSteal();
        killer.m_9236_().m_5594_(null, killer.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.4F);
        // 提示节流：避免刷屏
        if (killer.f_19797_ - (data == null ? -1000 : data.getLastHint()) >= HINT_COOLDOWN) {
            // With no data, the subtraction from -1000 is always large, so the hint shows each
            // time; with data, last hint at 100 and now 130 gives 30 < 40, so no hint.
            if (data != null) data.setLastHint(killer.f_19797_);
            killer.m_5661_(Component.m_237110_("canjuanzhi.msg.duocui", String.join("、", names)), true);
        }
    }

    /** 挑出 N 个正向增益：等级高优先，并列再看时长。 */
    private static List<MobEffectInstance> pick(Collection<MobEffectInstance> instances, int count) {
        List<MobEffectInstance> beneficial = new ArrayList<>();
        // Only effects passing the m_19486_ test on their effect type are candidates.
        for (MobEffectInstance e : instances) if (e.m_19544_().m_19486_()) beneficial.add(e);
        // The comparator sorts ascending by amplifier, then duration, and reversed makes it
        // descending: amplifier 2 comes before 1, and at equal amplifier the longer effect comes
        // first.
        beneficial.sort(Comparator.comparingInt(MobEffectInstance::m_19564_)
                .thenComparingInt(MobEffectInstance::m_19557_).reversed());
        // Count is clamped to 0..size, so count 0 or a negative value yields an empty list, which
        // onDeath treats as no steal.
        return beneficial.subList(0, Math.min(Math.max(0, count), beneficial.size()));
    }

    /* ---------- 阶梯：按夺取次数决定本次夺取多少/时长倍率 ---------- */

    /** 当前阶梯（没解锁 → null）。未命中任何阶梯时兜底 1 个×0.5。 */
    public static Tier tierFor(ServerPlayer player) {
        DuocuiAbility data = ModCapabilities.duocui(player);
        if (data == null || !data.isUnlocked()) return null;
        return tierOf(data.getSteals());
    }

    public static Tier tierOf(int steals) {
        // Starts from 1 effect at ×0.5, used when the table is empty or steals is below every
        // threshold. A row with count or mult at 0 keeps the earlier value: rows
        // 0:count=1,mult=0.5 and 10:count=2 with 12 steals give count 2 and mult 0.5.
        int count = 1; double mult = 0.5;
        for (Tier t : table()) {
            // The break relies on the ascending sort done in table.
            if (steals < t.steals()) break;
            if (t.count() > 0) count = t.count();
            if (t.mult() > 0) mult = t.mult();
        }
        return new Tier(steals, count, mult);
    }

    /** 状态行：未解锁时返回空串。 */
    public static String status(ServerPlayer player) {
        DuocuiAbility data = ModCapabilities.duocui(player);
        if (data == null || !data.isUnlocked()) return "";
        Tier t = tierOf(data.getSteals());
        // mult is shown as a rounded percentage, e.g. 0.75 becomes 75.
        return Component.m_237110_("canjuanzhi.status.duocui",
                String.valueOf(t.count()), String.valueOf(Math.round(t.mult() * 100)),
                String.valueOf(data.getSteals())).getString();
    }

    /* ---------- 解析 ---------- */

    private static List<Tier> cache = null;
    /**
     * Holds the hashCode of the list last parsed, or 0 for a null list, so a changed config is
     * detected without comparing every line.
     */
    private static int cacheHash = 0;

    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.DUOCUI_TIERS.get();
        int hash = raw == null ? 0 : raw.hashCode();
        if (cache != null && hash == cacheHash) return cache;
        List<Tier> out = new ArrayList<>();
        if (raw != null) {
            for (String line : raw) {
                if (line == null || line.isBlank()) continue;
                // Expected line form is threshold:key=value,..., e.g. 20:count=3,mult=1.5; a line
                // without a colon or with a non-integer threshold is skipped.
                String[] head = line.split(":", 2);
                if (head.length < 2) continue;
                int steals;
                try { steals = Integer.parseInt(head[0].trim()); }
                catch (NumberFormatException e) { continue; }
                int count = 0; double mult = 0;
                for (String kv : head[1].split(",")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) continue;
                    try {
                        double v = Double.parseDouble(p[1].trim());
                        // Keys are trimmed and case-insensitive; unknown keys and unparsable
                        // numbers are ignored, so a row may stay at 0 and inherit earlier values.
                        switch (p[0].trim().toLowerCase()) {
                            // Rounded and floored at 0: count=2.6 becomes 3, and count=-1 becomes
                            // 0, which tierOf treats as "keep previous".
                            case "count" -> count = Math.max(0, (int) Math.round(v));
                            case "mult" -> mult = Math.max(0, v);
                        }
                    } catch (NumberFormatException ignored) {}
                }
                out.add(new Tier(steals, count, mult));
            }
            // Sorted by threshold so the row order in the config file does not matter.
            out.sort((a, b) -> Integer.compare(a.steals(), b.steals()));
        }
        // An empty result is cached as well, so an empty or invalid list is not parsed again until
        // its hash changes.
        cache = out; cacheHash = hash;
        return out;
    }
}
