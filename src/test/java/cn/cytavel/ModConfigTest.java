/*
 * Checks that every default tier line in ModConfig reads back through the code that parses it. For
 * the ability tier tables, the step count must match the entries on each line. For mastery, line i
 * must give level i + 1, and the tier count must equal the number of lines. For each per-ability
 * tier table, every value written on a line must appear somewhere in the tier record built for
 * that line's count.
 */
package cn.cytavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import cn.cytavel.server.AbilityTiers;
import cn.cytavel.server.BloodDebt;
import cn.cytavel.server.Buxiu;
import cn.cytavel.server.Chujue;
import cn.cytavel.server.Duocui;
import cn.cytavel.server.Guan;
import cn.cytavel.server.Ji;
import cn.cytavel.server.Kuangchao;
import cn.cytavel.server.Mastery;
import cn.cytavel.server.Po;
import cn.cytavel.server.Shi;
import cn.cytavel.server.Shihun;
import cn.cytavel.server.Substitute;
import cn.cytavel.server.Yingdun;
import cn.cytavel.server.Zheguang;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import org.junit.jupiter.api.Test;

/** Issue 3：ModConfig 默认档位表的每一行都能被读它的解析器读懂。 */
class ModConfigTest {

    /**
     * Matches an optional minus sign, digits, and an optional decimal part. For example, "x=-2.5"
     * yields -2.5 and "a=3" yields 3.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Collects every numeric token in a string into a set, which collapses duplicates and loses
     * order. It is only used for containment checks.
     */
    private static Set<Double> numbers(String s) {
        Set<Double> out = new java.util.HashSet<>();
        for (Matcher m = NUMBER.matcher(s); m.find(); ) {
            out.add(Double.parseDouble(m.group()));
        }
        return out;
    }

    @Test
    void issue3_abilityTierTablesAndMasteryParseEveryLine() {
        for (String line : ModConfig.ABILITY_TIER_TABLES.get()) {
            // The id is the text before the first colon, so each line must contain one. Without a
            // colon, indexOf returns -1 and substring throws.
            String id = line.substring(0, line.indexOf(':')).trim();
            // Expects the step count to equal the number of comma-separated pieces on the whole
            // line, with the id prefix riding on the first piece.
            assertEquals(line.split(",").length, AbilityTiers.stepsOf(id), line);
        }
        List<? extends String> mastery = ModConfig.MASTERY_TIERS.get();
        for (int i = 0; i < mastery.size(); i++) {
            // Each mastery line starts with a use count. For the i-th line, 0-based, Mastery.of at
            // that count must report level i + 1, so the thresholds have to be listed in ascending
            // order.
            int uses = Integer.parseInt(mastery.get(i).substring(0, mastery.get(i).indexOf(':')).trim());
            assertEquals(i + 1, Mastery.of(uses).level(), mastery.get(i));
        }
        assertEquals(mastery.size(), Mastery.of(0).tierCount());
    }

    /** 每行 "次数:键=值,…"：到该次数时的档位里要出现这一行写的每个值（键名写错则回落到别的值）。 */
    @Test
    void issue3_perAbilityTierLinesReachTheirTiers() {
        // Pairs each tier table with the method that builds a tier from a count. Map.ofEntries
        // gives no iteration order, so the tables are checked in an unspecified order.
        Map<ConfigValue<List<? extends String>>, IntFunction<Record>> parsers = Map.ofEntries(
                Map.entry(ModConfig.SUBSTITUTE_TIERS, Substitute::tierOf),
                Map.entry(ModConfig.SHIHUN_TIERS, Shihun::tierOf),
                Map.entry(ModConfig.XUEZHAI_TIERS, BloodDebt::tierOf),
                Map.entry(ModConfig.YINGDUN_TIERS, Yingdun::tierOf),
                Map.entry(ModConfig.KUANGCHAO_TIERS, Kuangchao::tierOf),
                Map.entry(ModConfig.BUXIU_TIERS, Buxiu::tierOf),
                Map.entry(ModConfig.ZHEGUANG_TIERS, Zheguang::tierOf),
                Map.entry(ModConfig.CHUJUE_TIERS, Chujue::tierOf),
                Map.entry(ModConfig.DUOCUI_TIERS, Duocui::tierOf),
                Map.entry(ModConfig.PO_TIERS, Po::tierOf),
                Map.entry(ModConfig.GUAN_TIERS, Guan::tierOf),
                Map.entry(ModConfig.JI_TIERS, Ji::tierOf),
                Map.entry(ModConfig.SHI_TIERS, Shi::tierOf));
        parsers.forEach((table, tierOf) -> {
            for (String line : table.get()) {
                String[] head = line.split(":", 2);
                // Builds the tier for the count before the colon, then pulls all numbers out of
                // the record's toString, which lists component values.
                Set<Double> tier = numbers(tierOf.apply(Integer.parseInt(head[0].trim())).toString());
                // Takes the part after "=" from each piece as a double. Whole numbers therefore
                // compare equal to the record's values: "20:a=1.5,b=3" gives {1.5, 3.0}.
                Set<Double> written = List.of(head[1].split(",")).stream()
                        .map(kv -> Double.parseDouble(kv.split("=")[1].trim())).collect(Collectors.toSet());
                assertTrue(tier.containsAll(written), line + " -> " + tier);
            }
        });
    }
}
