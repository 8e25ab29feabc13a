// Stand-in for Minecraft's CreativeModeTab: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(DisplayItemsGenerator generator) {
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    // Runs the tab's display-items generator and gives what it put in, in order.
    public List<ItemStack> displayItems() {
        List<ItemStack> items = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), items::add);
        return items;
    }

    // What the generator gets besides the output; the mod does not look at it.
    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    @FunctionalInterface
    public interface Output {
        // accept(ItemStack)
        void m_246342_(ItemStack stack);

        // accept(ItemLike): one of that item
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (params, output) -> {};

        // title: nothing here shows it
        public Builder m_257941_(Component title) {
            return this;
        }

        // icon: nothing here draws it
        public Builder m_257737_(Supplier<ItemStack> icon) {
            return this;
        }

        // displayItems
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        // build
        public CreativeModeTab m_257652_() { return new CreativeModeTab(generator); }
    }
}
