/*
 * Turns a per-ability use count into a coefficient, using tier rows read from
 * ModConfig.ABILITY_TIER_TABLES. Every public query goes through lookup, which calls parse first.
 * So the config is reread at most once per second, and the result replaces the shared volatile
 * table as a whole. Each row becomes a list of {count, coefficient×1000} pairs sorted by count,
 * and mult, indexOf and the step getters scan that list. multOf picks the capability that matches
 * the id and feeds its count into mult.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.CombatAbility;
import cn.cytavel.cap.ModCapabilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * 所有能力共用的"次数 → 系数"档位表。每个能力在自己的配置项里写一份自己的档位，
 * 这里只负责解析和查询。
 */
public final class AbilityTiers {

    /**
     * Maps an ability id to its sorted, immutable step list; it is replaced wholesale and never
     * edited in place.
     */
    private static volatile Map<String, List<int[]>> table = Map.of();
    /**
     * Wall-clock millis of the last parse; -1 forces a parse on the first lookup.
     */
    private static volatile long parsedAt = -1L;

    private AbilityTiers() {}

    /** 把已累计的次数折算成系数。id 对应 config 里的能力名（rewind / samsara / ...）。 */
    public static double mult(String id, int uses)                    { return mult(id, uses, 1.0); }
    /**
     * Scans every step and keeps the coefficient of the last one whose count is reached. With
     * steps 10=1.2 and 30=1.5, uses 25 gives empty×1.2 and uses 5 gives empty×1.0. An id with no
     * steps returns empty unchanged.
     */
    public static double mult(String id, int uses, double empty) {
        List<int[]> steps = lookup(id);
        if (steps.isEmpty()) return empty;
        double f = 1.0;
        for (int[] s : steps) if (uses >= s[0]) f = s[1] / 1000.0;
        return empty * f;
    }

    /** 直接查某位玩家该能力的当前系数 */
    public static double multOf(String id, ServerPlayer p) {
        // Unknown ids, or a player without that capability, give null here and are treated as zero
        // uses.
        CombatAbility data = switch (id) {
            case "rewind"    -> ModCapabilities.rewind(p);
            case "samsara"   -> ModCapabilities.samsara(p);
            case "ironlaw"   -> ModCapabilities.ironlaw(p);
            case "devour"    -> ModCapabilities.devour(p);
            case "resonance" -> ModCapabilities.resonance(p);
            case "duel"      -> ModCapabilities.duel(p);
            case "encore"    -> ModCapabilities.encore(p);
            case "immovable" -> ModCapabilities.immovable(p);
            case "pact"      -> ModCapabilities.pact(p);
            case "sunder"    -> ModCapabilities.sunder(p);
            case "keen"      -> ModCapabilities.keen(p);
            case "momentum"  -> ModCapabilities.momentum(p);
            case "rend"      -> ModCapabilities.rend(p);
            case "corrode"   -> ModCapabilities.corrode(p);
            case "evade"     -> ModCapabilities.evade(p);
            case "combo"     -> ModCapabilities.combo(p);
            case "gather"    -> ModCapabilities.gather(p);
            case "siphon"    -> ModCapabilities.siphon(p);
            case "endure"    -> ModCapabilities.endure(p);
            case "leap"      -> ModCapabilities.leap(p);
            case "hurl"      -> ModCapabilities.hurl(p);
            case "nocturne"  -> ModCapabilities.nocturne(p);
            case "ward"      -> ModCapabilities.ward(p);
            case "vigor"     -> ModCapabilities.vigor(p);
            case "scavenge"  -> ModCapabilities.scavenge(p);
            case "tough"     -> ModCapabilities.tough(p);
            case "swift"     -> ModCapabilities.swift(p);
            case "resist"    -> ModCapabilities.resist(p);
            case "breathe"   -> ModCapabilities.breathe(p);
            case "sense"     -> ModCapabilities.sense(p);
            case "sate"      -> ModCapabilities.sate(p);
            default -> null;
        };
        return mult(id, data == null ? 0 : data.getCount());
    }

    /** 第二档的触发次数，不足两档时为 0 */
    public static int secondStep(String id) {
        List<int[]> s = lookup(id);
        // Reads from the count-sorted list, so this is the second-lowest threshold, not the second
        // token as written in the config.
        return s.size() >= 2 ? s.get(1)[0] : 0;
    }

    /** 任意一档（从 1 起数）的触发次数，越界时为 0 */
    public static int step(String id, int index) {
        List<int[]> s = lookup(id);
        return index >= 1 && index <= s.size() ? s.get(index - 1)[0] : 0;
    }

    /**
     * Highest threshold in the list, or 0 when the id has no steps.
     */
    public static int maxStep(String id) {
        List<int[]> s = lookup(id);
        return s.isEmpty() ? 0 : s.get(s.size() - 1)[0];
    }

    /** 表中各行冒号前数字的最大值，解析不了的行跳过 */
    public static int lastStep(List<? extends String> table) {
        int max = 0;
        for (String line : table) {
            if (line == null) continue;
            int mark = line.indexOf(':');
            if (mark <= 0) continue;
            try { max = Math.max(max, Integer.parseInt(line.substring(0, mark).trim())); }
            catch (NumberFormatException ignored) {}
        }
        return max;
    }

    /** 已达到的档位数（0 = 一档都没到） */
    public static int indexOf(String id, int uses) {
        List<int[]> s = lookup(id);
        int idx = 0;
        // Counts by position rather than stopping early, so uses 25 against thresholds 10 and 30
        // gives 1, and uses 30 gives 2.
        for (int i = 0; i < s.size(); i++) if (uses >= s.get(i)[0]) idx = i + 1;
        return idx;
    }

    /** 档位总数 */
    public static int stepsOf(String id) { return lookup(id).size(); }

    private static List<int[]> lookup(String id) {
        parse();
        return table.getOrDefault(id, List.of());
    }

    /** 每秒最多重新解析一次，改配置不用重启 */
    private static void parse() {
        long now = System.currentTimeMillis();
        if (now - parsedAt < 1000) return;
        // Stamped before parsing, so calls within the next second return the previous table.
        parsedAt = now;

        Map<String, List<int[]>> fresh = new HashMap<>();
        try {
            for (String line : ModConfig.ABILITY_TIER_TABLES.get()) {
                if (line == null || line.isBlank()) continue;
                line = line.trim();
                // Row format is "id: count=coef, count=coef"; a later row with the same id
                // replaces the earlier one.
                int mark = line.indexOf(':');
                if (mark <= 0) continue;
                String id = line.substring(0, mark).trim();
                List<int[]> steps = new ArrayList<>();
                for (String token : line.substring(mark + 1).split(",")) {
                    int eq = token.indexOf('=');
                    if (eq <= 0) continue;
                    try {
                        int count = Integer.parseInt(token.substring(0, eq).trim());
                        double coef = Double.parseDouble(token.substring(eq + 1).trim());
                        // The coefficient is kept as rounded thousandths, so 1.2345 is stored as
                        // 1235 and read back by mult as 1.235.
                        steps.add(new int[]{count, (int) Math.round(coef * 1000)});
                    } catch (NumberFormatException ignored) {}
                }
                // The sort is stable, so two tokens with the same count keep their order and mult
                // ends on the later one.
                steps.sort(Comparator.comparingInt(s -> s[0]));
                fresh.put(id, List.copyOf(steps));
            }
        } catch (Exception ex) {}
        // Even if reading the config threw, the rows parsed before that point are published here.
        table = Map.copyOf(fresh);
    }
}
