// Stand-in for Minecraft's Items: only what the canjuanzhi mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// The vanilla items the mod names, each a plain Item registered under its vanilla id.
public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_42406_ = register("bread");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_42416_ = register("iron_ingot");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42418_ = register("netherite_ingot");
    public static final Item f_42419_ = register("netherite_scrap");
    public static final Item f_42436_ = register("golden_apple", 64, Rarity.RARE);
    public static final Item f_42450_ = register("saddle", 1);
    public static final Item f_42500_ = register("bone");
    public static final Item f_42526_ = register("cod");
    public static final Item f_42528_ = register("tropical_fish");
    public static final Item f_42529_ = register("pufferfish");
    public static final Item f_42612_ = register("experience_bottle", 64, Rarity.UNCOMMON);
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42653_ = register("diamond_horse_armor", 1);
    public static final Item f_42656_ = register("name_tag");
    public static final Item f_42690_ = register("enchanted_book", 1, Rarity.UNCOMMON);
    public static final Item f_42695_ = register("prismarine_crystals");

    private static Item register(String name) { return register(name, 64, Rarity.COMMON); }

    private static Item register(String name, int maxStack) { return register(name, maxStack, Rarity.COMMON); }

    private static Item register(String name, int maxStack, Rarity rarity) {
        // Every item here gets only a stack size and a rarity, so bread, cod and the golden apple
        // carry no food values, and none is the special item class Minecraft uses for the saddle,
        // name tag or enchanted book.
        Item item = new Item(new Item.Properties().m_41487_(maxStack).m_41497_(rarity));
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
    }
}
