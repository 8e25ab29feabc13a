// Stand-in for Minecraft's SmeltingRecipe: only what the canjuanzhi mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

// A furnace recipe: the stack it makes.
public class SmeltingRecipe {
    private final ItemStack result;

    public SmeltingRecipe(ItemStack result) { this.result = result; }

    /**
     * This returns a copy. Minecraft returns the recipe's own stack.
     */
    public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); } // getResultItem
}
