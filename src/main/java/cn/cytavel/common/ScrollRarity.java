/*
 * A five-tier scale for scroll names. Each constant pairs a translation-key suffix with a 24-bit
 * RGB colour. ofAbility maps an ability id to a tier, and upgraded moves one tier up. Tier rank is
 * the declaration order, which upgraded relies on through ordinal.
 */
package cn.cytavel.common;

import net.minecraft.network.chat.TextColor;

/**
 * 觉醒密约稀有度。**同一能力的所有密约名字与颜色一致**（由它绑定的能力决定），
 * 仅「完全密约」比对应能力的密约**高一档**（见 {@link #upgraded()}）。
 *
 * <p>稀有度仅由能力判定（{@link #ofAbility(String)}）。</p>
 */
public enum ScrollRarity {
    /**
     * Declaration order is the ranking, so inserting a constant between two others changes what
     * upgraded returns.
     */
    COMMON      ("common", 0xFFFFFF),
    RARE        ("rare", 0x55FFFF),
    EPIC        ("epic", 0xFF55FF),
    LEGENDARY   ("legendary", 0xFFAA00),
    MYTHIC      ("mythic", 0xFF5555);

    private final String key;
    private final int rgb;

    ScrollRarity(String key, int rgb) {
        this.key = key;
        this.rgb = rgb;
    }

    /**
     * Used as the suffix of the canjuanzhi.rarity translation key in tooltips.
     */
    public String key() {
        return key;
    }

    /**
     * Creates a new TextColor from the stored RGB on each call.
     */
    public TextColor color() {
        return TextColor.m_131266_(rgb);
    }

    public int rgb() {
        return rgb;
    }

    /** 完全密约用：高一档（封顶 {@link #MYTHIC}） */
    public ScrollRarity upgraded() {
        ScrollRarity[] values = values();
        // Clamps at the last index: EPIC (ordinal 2) becomes LEGENDARY, and MYTHIC (ordinal 4)
        // stays MYTHIC because min(4, 5) is 4.
        return values[Math.min(values.length - 1, this.ordinal() + 1)];
    }

    /** 由能力 id 推断稀有度（未登记默认 {@link #EPIC}） */
    public static ScrollRarity ofAbility(String id) {
        // Null ids and any id without a case both fall back to EPIC; for example, "cytavel" has no
        // case and comes out EPIC.
        if (id == null) return EPIC;
        // Each id appears under exactly one label, since Java rejects duplicate case labels, so
        // the grouping order does not change results.
        return switch (id) {
            case "tishen" -> LEGENDARY;
            case "shihun", "yingdun" -> RARE;
            case "xuezhai", "kuangchao" -> COMMON;
            case "buxiu" -> MYTHIC;
            case "tough", "swift", "resist", "breathe", "sense", "sate", "scavenge", "ward", "vigor" -> COMMON;
            case "gather", "siphon", "endure", "leap", "hurl", "nocturne" -> RARE;
            case "keen", "momentum", "rend", "corrode", "evade", "combo" -> EPIC;
            // 规则类
            case "rule_chao", "rule_zhi", "rule_yan", "rule_mo", "rule_zhong", "rule_yun", "rule_ding", "rule_sheng",
                 "rule_ting", "rule_luck", "rule_xi", "rule_su" -> EPIC;
            case "resonance", "duel", "encore", "immovable", "pact", "sunder" -> LEGENDARY;
            case "ironlaw" -> MYTHIC;
            case "devour" -> MYTHIC;
            case "rewind", "samsara" -> MYTHIC;
            case "zheguang" -> EPIC;
            case "po", "guan" -> RARE;
            case "chujue" -> RARE;
            case "duocui" -> COMMON;
            case "ji" -> COMMON;
            case "shi" -> EPIC;
            default -> EPIC;
        };
    }
}
