// Stand-in for Minecraft's RecipeManager: only what the canjuanzhi mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.Level;

// The server's recipes by type, each with what it takes from the container. No recipe data ships with the
// stand-in, so it starts empty; add puts one in.
public class RecipeManager {
    private record Entry<T>(Predicate<SimpleContainer> matches, T recipe) {}

    private final Map<RecipeType<?>, List<Entry<?>>> byType = new HashMap<>();

    /**
     * This method exists only in this stub. Minecraft fills its recipes from data packs.
     */
    public <T> void add(RecipeType<T> type, Predicate<SimpleContainer> matches, T recipe) {
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add(new Entry<>(matches, recipe));
    }

    // getRecipeFor: the first recipe of that type the container's items fit
    @SuppressWarnings("unchecked")
    public <T> Optional<T> m_44015_(RecipeType<T> type, SimpleContainer container, Level level) {
        for (Entry<?> e : byType.getOrDefault(type, List.of())) {
            if (e.matches().test(container)) return Optional.of((T) e.recipe());
        }
        return Optional.empty();
    }
}
