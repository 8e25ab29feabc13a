// Stand-in for Minecraft's LootPool: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

// A named pool: how many rolls, the conditions for rolling at all, and weighted entries.
public class LootPool {
    @Nullable private final String name;
    private final ConstantValue rolls;
    private final List<LootItemRandomChanceCondition> conditions;
    private final List<LootItem> entries;

    private LootPool(@Nullable String name, ConstantValue rolls, List<LootItemRandomChanceCondition> conditions, List<LootItem> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = List.copyOf(conditions);
        this.entries = List.copyOf(entries);
    }

    // lootPool
    public static Builder m_79043_() { return new Builder(); }

    @Nullable
    public String getName() { return name; }

    // How many times the pool rolls.
    public float rolls() { return rolls.value(); }

    // The chance that the pool rolls at all (its random-chance conditions multiplied; 1 without any).
    public float chance() {
        float p = 1F;
        for (LootItemRandomChanceCondition c : conditions) p *= c.probability();
        return p;
    }

    public List<LootItem> entries() { return entries; }

    public static class Builder {
        private String name;
        private ConstantValue rolls = ConstantValue.m_165692_(1F);
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        // Forge: name
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // setRolls
        public Builder m_165133_(ConstantValue rolls) {
            this.rolls = rolls;
            return this;
        }

        // when
        public Builder m_79080_(LootItemRandomChanceCondition condition) {
            conditions.add(condition);
            return this;
        }

        // add
        public Builder m_79076_(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        // build
        public LootPool m_79082_() { return new LootPool(name, rolls, conditions, entries); }
    }
}
