// Stand-in for Minecraft's LootItemRandomChanceCondition: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage.loot.predicates;

// The pool rolls only with this probability.
public class LootItemRandomChanceCondition {
    private final float probability;

    private LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    // randomChance
    public static LootItemRandomChanceCondition m_81927_(float probability) { return new LootItemRandomChanceCondition(probability); }

    public float probability() { return probability; }
}
