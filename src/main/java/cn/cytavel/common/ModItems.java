/*
 * Registers every scroll item under canjuanzhi: one fixed-id AwakeningScrollItem per ability named
 * scroll_<id>, plus the tag-bound generic scroll and the complete scroll. The scroll helper
 * records each id in SCROLLS as a side effect of registering it, and ModCreativeTabs later walks
 * that map. Static fields initialise in source order, so the map is filled in declaration order
 * once the class loads. Every scroll has a stack size of one.
 */
package cn.cytavel.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 本 mod 物品注册 */
public class ModItems {

    /**
     * Holds only suppliers until register attaches it to the bus; no item is constructed before
     * then.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "canjuanzhi");

    /* ===== 觉醒密约（每个能力一张） ===== */

    /** 能力 id → 密约物品，供创造页签使用 */
    private static final Map<String, RegistryObject<Item>> SCROLLS = new LinkedHashMap<>();

    /**
     * Registers scroll_<id> with a stack size of 1 and the given vanilla Rarity, then records the
     * id; map keys are unique, so a repeated id would leave only the later RegistryObject in the
     * map.
     */
    private static RegistryObject<Item> scroll(String id, Rarity rarity) {
        RegistryObject<Item> r = ITEMS.register("scroll_" + id,
                () -> new AwakeningScrollItem(id, new Item.Properties().m_41487_(1).m_41497_(rarity)));
        // LinkedHashMap keeps insertion order, and that order becomes the creative tab order.
        SCROLLS.put(id, r);
        return r;
    }

    /**
     * Returns the live map itself; anything put into it shows up in the tab.
     */
    public static Map<String, RegistryObject<Item>> scrolls() { return SCROLLS; }

    /**
     * The vanilla Rarity passed here is set separately from ScrollRarity, which colours the name;
     * for example, tishen is registered EPIC while ofAbility gives it LEGENDARY.
     */
    public static final RegistryObject<Item> SCROLL_CYTAVEL = scroll("cytavel", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_TISHEN = scroll("tishen", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_SHIHUN = scroll("shihun", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_XUEZHAI = scroll("xuezhai", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_YINGDUN = scroll("yingdun", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_KUANGCHAO = scroll("kuangchao", Rarity.UNCOMMON);

    /**
     * buxiu still gets a fixed scroll and a tab entry; only its complete-scroll variant is left
     * out by ModCreativeTabs.
     */
    public static final RegistryObject<Item> SCROLL_BUXIU = scroll("buxiu", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_ZHEGUANG = scroll("zheguang", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_PO = scroll("po", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_GUAN = scroll("guan", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_JI = scroll("ji", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_SHI = scroll("shi", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_TOUGH = scroll("tough", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_SWIFT = scroll("swift", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_RESIST = scroll("resist", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_BREATHE = scroll("breathe", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_SENSE = scroll("sense", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_SATE = scroll("sate", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_SCAVENGE = scroll("scavenge", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_WARD = scroll("ward", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_VIGOR = scroll("vigor", Rarity.COMMON);
    public static final RegistryObject<Item> SCROLL_GATHER = scroll("gather", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_SIPHON = scroll("siphon", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_ENDURE = scroll("endure", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_LEAP = scroll("leap", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_HURL = scroll("hurl", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_NOCTURNE = scroll("nocturne", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_KEEN = scroll("keen", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_MOMENTUM = scroll("momentum", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_REND = scroll("rend", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_CORRODE = scroll("corrode", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_EVADE = scroll("evade", Rarity.UNCOMMON);
    public static final RegistryObject<Item> SCROLL_COMBO = scroll("combo", Rarity.UNCOMMON);
    /**
     * Field order here, not rarity, decides tab order; encore comes before immovable because it is
     * declared first.
     */
    public static final RegistryObject<Item> SCROLL_ENCORE = scroll("encore", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_IMMOVABLE = scroll("immovable", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_PACT = scroll("pact", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_SUNDER = scroll("sunder", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_RESONANCE = scroll("resonance", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_DUEL = scroll("duel", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_IRONLAW = scroll("ironlaw", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_DEVOUR = scroll("devour", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_REWIND = scroll("rewind", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_SAMSARA = scroll("samsara", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_CHUJUE = scroll("chujue", Rarity.RARE);
    public static final RegistryObject<Item> SCROLL_DUOCUI = scroll("duocui", Rarity.COMMON);
    /**
     * rule_ ids register like any other id, and ModCreativeTabs filters them by prefix only when
     * building complete scrolls.
     */
    public static final RegistryObject<Item> SCROLL_RULE_CHAO = scroll("rule_chao", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_ZHI = scroll("rule_zhi", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_YAN = scroll("rule_yan", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_MO = scroll("rule_mo", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_TING = scroll("rule_ting", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_ZHONG = scroll("rule_zhong", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_YUN = scroll("rule_yun", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_DING = scroll("rule_ding", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_SHENG = scroll("rule_sheng", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_LUCK = scroll("rule_luck", Rarity.EPIC);
    public static final RegistryObject<Item> SCROLL_RULE_XI = scroll("rule_xi", Rarity.EPIC);
    /**
     * The last fixed scroll; anything declared after this point does not go through scroll(), so
     * it never enters SCROLLS.
     */
    public static final RegistryObject<Item> SCROLL_RULE_SU = scroll("rule_su", Rarity.EPIC);

    /* ===== 通用密约 ===== */

    /** 通用密约（NBT 决定能力） */
    public static final RegistryObject<Item> ABILITY_SCROLL = ITEMS.register("ability_scroll",
            () -> new AwakeningScrollItem(null, new Item.Properties().m_41487_(1)
                    .m_41497_(Rarity.EPIC)));

    /* ===== 完全密约（右键直接加入已装配） ===== */

    /** 完全密约（NBT 决定能力） */
    public static final RegistryObject<Item> COMPLETE_SCROLL = ITEMS.register("complete_scroll",
            () -> new CompleteScrollItem(new Item.Properties().m_41487_(1)
                    .m_41497_(Rarity.EPIC)));

    /**
     * Must be called with the mod bus, just like ModBlocks and ModCreativeTabs.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
