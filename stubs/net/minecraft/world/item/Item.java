// Stand-in for Minecraft's Item: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements net.minecraft.world.level.ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;

        // stacksTo
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }

        // rarity
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }

    // asItem
    @Override
    public Item m_5456_() { return this; }

    int maxStackSize() { return maxStackSize; }

    Rarity rarity() { return rarity; }

    // use (right click in the air): by default nothing happens
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This always passes, while Minecraft's default use also starts eating when the item is
        // edible.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    // appendHoverText: by default no extra tooltip lines
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    // getDescriptionId: "item.<namespace>.<path>" from the item's registry id
    public String m_5671_(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + (id == null ? "unregistered" : id.toString().replace(':', '.'));
    }

    // getName: the translated description id
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    @Override
    public String toString() {
        // This gives the full namespaced id, where Minecraft's Item.toString gives only the id's
        // path.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.toString();
    }
}
