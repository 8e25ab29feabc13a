// Stand-in for Minecraft's LootTable: only what the canjuanzhi mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

// A loot table's pools (the host makes an empty table and posts LootTableLoadEvent with it).
public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    // Forge: the pool with that name, or null
    @Nullable
    public LootPool getPool(String name) {
        for (LootPool p : pools) if (name.equals(p.getName())) return p;
        return null;
    }

    // Forge: adds a pool; names must be unique
    public void addPool(LootPool pool) {
        if (pool.getName() != null && getPool(pool.getName()) != null)
            throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    public List<LootPool> pools() { return Collections.unmodifiableList(pools); }
}
