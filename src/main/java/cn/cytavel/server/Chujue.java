/*
 * Rewrites a player's own hit on a target whose health fraction is at or under the tier's line: it
 * multiplies the damage, counts an execution in ChujueAbility and sends a throttled action-bar
 * hint. A lethal hit then chains decaying hits onto nearby Enemy entities. The tier comes from
 * tierFor, then tierOf, which layers the parsed config rows from table() over built-in defaults.
 * The static chaining flag stays set for the whole chain loop, so the hurt events fired by chain's
 * own hits return early from onHurt. The parsed table is cached in static fields keyed by the
 * config list's hash.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.ChujueAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 初觉：玩家亲手命中残血目标时触发"斩杀"。累计斩杀次数越多，阶位越高：
 * 斩杀线（hp）、伤害增幅（mult）、连斩数（chain）、蔓延半径（radius）随阶位变化。
 * <p>斩杀次数按次累加，存于 {@link ChujueAbility}。
 * <p>斩杀一击伤害 ×mult；若致命，则按连斩数向附近残血敌人递减蔓延。
 * 阶位表走 {@link ModConfig#CHUJUE_TIERS}。
 */
public final class Chujue {

    private Chujue() {}

    /** 一阶斩杀参数：hp 血量门槛，mult 增幅，chain 连斩数，radius 蔓延半径。 */
    public record Tier(int executions, double hp, double mult, int chain, double radius) {}

    /** 本次是否处于连锁斩杀中，防 chain 的二次伤害递归触发。 */
    private static boolean chaining = false;
    /** 解析后的阶位表缓存，按配置列表哈希失效。 */
    private static List<Tier> cache = null;
    /**
     * Hash of the config list that cache was built from; a null list is stored as 0.
     */
    private static int cacheHash = 0;

    /** 玩家亲手给残血目标造成的伤害：经阶位增幅改写；致命时按连斩蔓延。 */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // chain() sets this flag while it deals its own hits, and those hits fire this event
        // again; without the return they would count as new executions and could start nested
        // chains.
        if (chaining) return;                       // 蔓延伤害递归保护
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (event.getSource().m_7640_() != player) return; // 只认亲手一击
        LivingEntity target = event.getEntity();
        if (!target.m_6084_() || target == player) return;
        Tier tier = tierFor(player);
        if (tier == null) return;                   // 未唤起不生效
        if (!below(target, tier.hp())) return;      // 斩杀 = 命中时残血
        // Example: mult 1.6 on a 5-point hit gives 8.0; the boosted amount is written back before
        // lethality is judged, so lethal uses 8.0, not 5.
        float amount = event.getAmount() * (float) tier.mult();
        event.setAmount(amount);
        boolean lethal = amount >= target.m_21223_();
        // 记斩杀：按次累加；提示走节流
        ChujueAbility dataPlayer = ModCapabilities.chujue(player);
        // The count goes up even when hint() is throttled and shows nothing; with no capability
        // nothing is counted and the hint shows 0.
        if (dataPlayer != null) dataPlayer.addExecution();
        hint(player, Component.m_237110_(lethal ? "canjuanzhi.msg.chujue.lethal" : "canjuanzhi.msg.chujue",
                String.valueOf(dataPlayer == null ? 0 : dataPlayer.getExecutions())));
        // tierOf defaults chain to 1, so a lethal execution chains once unless a config row sets
        // chain=0.
        if (lethal && tier.chain() > 0) {
            if (player.m_9236_() instanceof ServerLevel level) {
                chain(level, player, target, amount, tier);
            }
        }
    }

    /** 斩杀一个目标后向附近敌人递减蔓延，最多 chain 次，每跳伤害 ×70%。 */
    private static void chain(ServerLevel level, ServerPlayer player, LivingEntity first, float base, Tier tier) {
        // Keyed by UUID so each entity is struck at most once per chain; the first kill is added
        // up front so it is never picked again.
        Set<UUID> hit = new HashSet<>();
        hit.add(first.m_20148_());
        // Example: base 8.0 gives hops of 5.6, 3.92 and 2.744; the loop also ends once dmg falls
        // to 0.5 or less, even if chain count remains.
        float dmg = base * 0.7f;
        LivingEntity anchor = first;
        chaining = true;
        try {
            for (int i = 0; i < tier.chain(); i++) {
                LivingEntity next = null;
                // The search box is centred on the last entity struck (anchor) and grown by
                // radius, so the chain can walk outward hop by hop; the first qualifying entity in
                // list order is taken, not the closest.
                for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(anchor.m_20183_()).m_82400_(tier.radius()),
                        e -> e instanceof Enemy && e.m_6084_() && !hit.contains(e.m_20148_()))) {
                    if (below(e, tier.hp())) { next = e; break; }
                }
                if (next == null || dmg <= 0.5f) break;
                next.m_6469_(level.m_269111_().m_269075_(player), dmg);
                hit.add(next.m_20148_());
                anchor = next;
                dmg *= 0.7f;
            }
        } finally {
            // Runs even if a damage call throws; a flag left set would make every later onHurt
            // return at its first line.
            chaining = false;
        }
        // Played once at the first target after the loop, whether or not any hop landed.
        level.m_5594_(null, first.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    /** 目标是否低于本阶斩杀线。 */
    private static boolean below(LivingEntity e, double hpLine) {
        float max = e.m_21233_();
        // The max > 0 check avoids dividing by zero; the comparison is inclusive, so with hpLine
        // 0.3 a target at 6 of 20 (exactly 0.3) qualifies.
        return max > 0 && e.m_21223_() / max <= hpLine;
    }

    /** 当前实效阶位；未唤起 → null（不生效）。 */
    public static Tier tierFor(ServerPlayer player) {
        ChujueAbility dataPlayer = ModCapabilities.chujue(player);
        // A missing capability or a locked ability gives null, which onHurt treats as inactive.
        return (dataPlayer == null || !dataPlayer.isUnlocked()) ? null : tierOf(dataPlayer.getExecutions());
    }

    /** 取 executions 已达到的各阶参数，逐阶覆盖；未设置的参数用兜底 {0.3,1.6,1,4}。 */
    public static Tier tierOf(int executions) {
        // The loop depends on table() being sorted by ascending executions and stops at the first
        // row above the count. Zero or negative fields, or chain -1, leave the earlier value,
        // while chain=0 turns chaining off. Example: rows 0:hp=0.3 and 10:mult=2,chain=2 with 12
        // executions give hp 0.3, mult 2, chain 2, radius 4.
        double hp = 0.3, mult = 1.6, chain = 1, radius = 4;
        for (Tier tier : table()) {
            if (executions < tier.executions()) break;
            if (tier.hp() > 0) hp = tier.hp();
            if (tier.mult() > 0) mult = tier.mult();
            if (tier.chain() >= 0) chain = tier.chain();
            if (tier.radius() > 0) radius = tier.radius();
        }
        return new Tier(executions, hp, mult, (int) chain, radius);
    }

    /** 状态栏行：未唤起 → ""；否则输出当前斩杀线/增幅/连斩/次数。 */
    public static String status(ServerPlayer player) {
        ChujueAbility dataPlayer = ModCapabilities.chujue(player);
        if (dataPlayer == null || !dataPlayer.isUnlocked()) return "";
        Tier tier = tierOf(dataPlayer.getExecutions());
        // hp is shown as a rounded percent (0.3 gives 30) and mult with two decimals.
        return Component.m_237110_("canjuanzhi.status.chujue",
                String.valueOf(Math.round(tier.hp() * 100.0)), String.format("%.2f", tier.mult()),
                String.valueOf(tier.chain()), String.valueOf(dataPlayer.getExecutions())).getString();
    }

    /** 动作栏提示，按 lastHint 节流。 */
    private static void hint(ServerPlayer player, Component msg) {
        ChujueAbility data = ModCapabilities.chujue(player);
        if (data == null) return;
        // Shows a message only if at least HINT_COOLDOWN (40) of player.f_19797_ has passed since
        // the stored lastHint; a skipped hint leaves lastHint unchanged.
        if (player.f_19797_ - data.getLastHint() < HINT_COOLDOWN) return;
        data.setLastHint(player.f_19797_);
        player.m_5661_(msg, true);
    }

    private static final int HINT_COOLDOWN = 40;

    private static List<Tier> table() {
        List<? extends String> raw = ModConfig.CHUJUE_TIERS.get();
        int hash = raw == null ? 0 : raw.hashCode();
        // The table is rebuilt whenever the config list's hash differs from the one stored.
        if (cache != null && hash == cacheHash) return cache;
        List<Tier> out = new ArrayList<>();
        if (raw != null) {
            for (String s : raw) {
                if (s == null || s.isBlank()) continue;
                // Row format is "executions:key=value,key=value". Blank rows, rows with no ':' and
                // rows with a non-integer count are skipped. Example: "20:hp=0.5,mult=2.2,chain=3"
                // gives Tier(20, 0.5, 2.2, 3, 0).
                String[] head = s.split(":", 2);
                if (head.length < 2) continue;
                int exec;
                try {
                    exec = Integer.parseInt(head[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                // 0, and -1 for chain, mark a field as unset so tierOf keeps the value from an
                // earlier row.
                double hp = 0, mult = 0, radius = 0;
                int chain = -1;
                for (String kv : head[1].split(",")) {
                    String[] p = kv.split("=", 2);
                    if (p.length < 2) continue;
                    try {
                        double v = Double.parseDouble(p[1].trim());
                        switch (p[0].trim().toLowerCase()) {
                            // hp is clamped to 0..0.95; unknown keys and unparsable values are
                            // ignored without dropping the row.
                            case "hp" -> hp = Math.max(0, Math.min(0.95, v));
                            case "mult" -> mult = Math.max(0, v);
                            case "chain" -> chain = Math.max(0, (int) Math.round(v));
                            case "radius" -> radius = Math.max(0, v);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                out.add(new Tier(exec, hp, mult, chain, radius));
            }
            // Needed because tierOf stops at the first row above the player's count.
            out.sort((a, b) -> Integer.compare(a.executions(), b.executions()));
        }
        cache = out;
        cacheHash = hash;
        return out;
    }
}
