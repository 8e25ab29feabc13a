/*
 * Turns configured mastery tier lines into cumulative stat bonuses for a given use count. table()
 * re-reads the config at most once a second, keeps the tiers sorted by threshold, and falls back
 * to the previous list if reading throws. of() sums the grants of every tier whose threshold the
 * uses have reached, and always counts at least the first tier. Bonus.summary prints the totals in
 * a fixed order, with flat keys as plain numbers and the rest as percentages. parseTier accepts
 * key=value lists or the legacy health[:damage] form and drops any line it cannot read.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 熟练度：按使用次数分档，累计给加成。
 * <p>
 * 配置每行一档：
 * <pre>
 *   5: 15   ← 就是十五生命（兼容旧格式，单个数就是HP）
 *   5: health=15
 *   5: health=12, damage=0.08
 *   5: armor=2, toughness=1, knockback=0.05
 *   100: health=60, damage=0.3, armor=6
 * </pre>
 * {@link #FLAT} 里的是绝对值，其余是百分比（0.08=+8%）。
 */
public final class Mastery {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 加成的展示顺序。 */
    public static final List<String> ORDER = List.of(
            "health", "damage", "armor", "toughness", "knockback", "speed", "attack_speed");
    /** 这几个是绝对值。其余全是百分比。 */
    public static final List<String> FLAT = List.of("armor", "toughness", "knockback");

    /**
     * Keys missing here are shown by their raw name; keys missing from ORDER are still summed but
     * never appear in the summary.
     */
    private static final Map<String, String> LABELS = Map.of(
            "health", "生命",
            "damage", "伤害",
            "armor", "护甲",
            "toughness", "护甲韧性",
            "knockback", "击退抗性",
            "speed", "移速",
            "attack_speed", "攻速");

    /** 一档：用多少次起、加什么。 */
    public record Tier(int uses, Map<String, Double> grants) {
    }

    /** 按使用次数累计出的加成。 */
    public record Bonus(int level, int tierCount, Map<String, Double> totals, boolean maxed) {

        /** 人看得懂的一串。 */
        public String summary() {
            StringBuilder sb = new StringBuilder();
            for (String key : ORDER) {
                Double value = totals.get(key);
                if (value == null || value == 0D) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(LABELS.getOrDefault(key, key)).append('+');
                if (FLAT.contains(key)) {
                    sb.append(plain(value));
                } else {
                    // For example, 0.08 becomes Math.round(8.0) = 8, giving "伤害+8%"; 0.125 rounds
                    // 12.5 up to 13.
                    sb.append(Math.round(value * 100)).append('%');
                }
            }
            return sb.length() == 0 ? "无加成" : sb.toString();
        }

        private static String plain(double v) {
            // Whole values drop the decimal point, so 2.0 prints "2" while 0.05 prints "0.05".
            return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
        }
    }

    /** 上次解析出的表，一秒内复用。 */
    private static volatile List<Tier> tiers = List.of();
    /**
     * Starting at -1 makes the first table() call always parse.
     */
    private static volatile long parsedAt = -1L;

    /** 用 {@code uses} 次之后该拿的加成。 */
    public static Bonus of(int uses) {
        List<Tier> table = table();
        if (table.isEmpty()) {
            // An empty table yields level 1 of 1 with no grants, never maxed.
            return new Bonus(1, 1, Map.of(), false);
        }

        Map<String, Double> sum = new LinkedHashMap<>();
        int reached = 0;
        for (Tier tier : table) {
            // This relies on table() sorting by uses: with thresholds 5, 20 and 100 and uses 30,
            // the loop sums the first two tiers, stops at 100, and reached is 2.
            if (uses < tier.uses()) break;
            reached++;
            tier.grants().forEach((k, v) -> sum.merge(k, v, Double::sum));
        }

        // 一档都没到也按第一档算。
        if (reached == 0) {
            // For example, with 3 uses and a first threshold of 5, the result is still level 1
            // with the first tier's grants.
            reached = 1;
            table.get(0).grants().forEach((k, v) -> sum.merge(k, v, Double::sum));
        }

        // Maxed means the uses reach the highest threshold, for example 100 or more in the sample
        // table.
        boolean maxed = uses >= table.get(table.size() - 1).uses();
        return new Bonus(reached, table.size(), Map.copyOf(sum), maxed);
    }

    /** 表里最高的一档，拿出去当上限。 */
    public static int maxUses() {
        List<Tier> table = table();
        return table.isEmpty() ? 0 : table.get(table.size() - 1).uses();
    }

    private static List<Tier> table() {
        long now = System.currentTimeMillis();
        // 一秒内只解析一次配置。
        if (now - parsedAt < 1000L) return tiers;
        // The timestamp is set before parsing, so a failed read is not retried for another second.
        parsedAt = now;

        List<Tier> parsed = new ArrayList<>();
        try {
            List<? extends String> raw = ModConfig.MASTERY_TIERS.get();
            if (raw != null) {
                for (String line : raw) {
                    Tier tier = parseTier(line);
                    if (tier != null) parsed.add(tier);
                }
            }
        } catch (RuntimeException error) {
            // 读不出来就沿用上一份。
            LOGGER.warn("cytavel: 熟练度表读取失败，沿用上一份：{}", error.toString());
            return tiers;
        }
        // The sort is stable, so tiers with equal thresholds keep their config order and are
        // counted together once reached.
        parsed.sort(Comparator.comparingInt(Tier::uses));
        tiers = List.copyOf(parsed);
        return tiers;
    }

    /** 一行。读不懂就放弃这一行，不影响别的行。 */
    private static Tier parseTier(String line) {
        if (line == null || line.isBlank()) return null;
        String s = line.trim();

        int colon = s.indexOf(':');
        // A missing colon, or one at the very start with no count before it, rejects the line.
        if (colon <= 0) {
            LOGGER.warn("cytavel: 熟练度表有一行读不懂（应为 次数:键=值）：{}", s);
            return null;
        }

        int count;
        try {
            count = Integer.parseInt(s.substring(0, colon).trim());
        } catch (NumberFormatException error) {
            LOGGER.warn("cytavel: 熟练度表有一行的次数不是整数：{}", s);
            return null;
        }

        String rest = s.substring(colon + 1).trim();
        Map<String, Double> grants = new LinkedHashMap<>();

        // Any '=' in the remainder selects the key=value form, for example "5: health=12,
        // damage=0.08".
        if (rest.contains("=")) {
            for (String pair : rest.split(",")) {
                int eq = pair.indexOf('=');
                // Pairs with no key are skipped silently; keys are lower-cased, and a key repeated
                // in one line is summed.
                if (eq <= 0) continue;
                String key = pair.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                try {
                    grants.merge(key, Double.parseDouble(pair.substring(eq + 1).trim()), Double::sum);
                } catch (NumberFormatException error) {
                    LOGGER.warn("cytavel: 熟练度表里 {} 的数值不是数字：{}", key, pair);
                }
            }
        } else {
            // 旧格式：次数:生命[:伤害]。
            String[] parts = rest.split(":");
            try {
                grants.merge("health", Double.parseDouble(parts[0].trim()), Double::sum);
                if (parts.length > 1) grants.merge("damage", Double.parseDouble(parts[1].trim()), Double::sum);
            } catch (NumberFormatException error) {
                LOGGER.warn("cytavel: 熟练度表（老格式）读不动这一行：{}", s);
            }
        }

        // 一条加成都没有的档不要。
        if (grants.isEmpty()) {
            LOGGER.warn("cytavel: 熟练度表这一行没有任何有效加成：{}", s);
            return null;
        }
        return new Tier(count, Map.copyOf(grants));
    }

    private Mastery() {
    }
}
