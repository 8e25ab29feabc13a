/*
 * Adds one extra pool of ability scrolls to loot tables named in the config as each table loads.
 * The handler bails out unless the table's name is listed, the configured chance is positive, and
 * no pool with the same name exists yet. It then builds a pool gated by that random chance, with
 * one scroll entry per ability that has a positive loot weight, an existing scroll item and no
 * per-ability table list excluding this table. A name set keeps the info log to one line per
 * table.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.common.ModItems;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * 把能力残卷挂到配置里列出的战利品表上——不是新建战利品表，是往已有的表里加一个池。
 */
public final class LootInjector {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String POOL_NAME = "ability_scroll";

    /**
     * Table names already logged; it only grows, with at most one entry per distinct table that
     * received the pool.
     */
    private static final Set<String> LOGGED = new HashSet<>();

    private LootInjector() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        // A null or empty list means injection is off for every table.
        List<? extends String> targets = ModConfig.SCROLL_LOOT_TABLES.get();
        if (targets == null || targets.isEmpty()) return;

        // Matched as the full resource-location string with exact equality, so entries must be
        // written as namespace:path.
        String name = event.getName().toString();
        if (!targets.contains(name)) return;

        float chance = ModConfig.SCROLL_LOOT_CHANCE.get().floatValue();
        if (chance <= 0F) return;

        // 同一个池挂过一次就别再挂——不叠出两份。
        if (event.getTable().getPool(POOL_NAME) != null) return;

        LootPool.Builder pool = LootPool.m_79043_()
                .name(POOL_NAME)
                .m_165133_(ConstantValue.m_165692_(1F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));

        // 一个池抽一次，不是每招一个池。
        for (AbilityRegistry.Ability ability : AbilityRegistry.all()) {
            int weight = AbilityRegistry.lootWeightOf(ability.id());
            if (weight <= 0) continue;

            // 单个能力可以指定只出在哪些表里，在上面的总列表之内再收窄。
            // 没有指定就跟着总列表走。
            List<String> only = AbilityRegistry.lootTablesOf(ability.id());
            // A null list means no extra restriction, while an empty list excludes the ability
            // from every table because contains is always false.
            if (only != null && !only.contains(name)) continue;

            RegistryObject<Item> scroll = ModItems.scrolls().get(ability.id());
            if (scroll == null) continue; // 没有对应残卷物品的能力跳过
            pool.m_79076_(LootItem.m_79579_(scroll.get()).m_79707_(weight));
        }

        // The pool is added even when no ability passed the filters, and it then has no entries.
        event.getTable().addPool(pool.m_79082_());

        // Set.add returns false for a name already present, so reloading the same table does not
        // log again.
        if (LOGGED.add(name)) {
            LOGGER.info("cytavel: 残卷已挂进战利品表 {}（概率 {}）", name, chance);
        }
    }
}
