/*
 * Registers one creative tab that shows the tag-bound ability scroll as its icon and builds its
 * contents from ModItems. Contents come in a fixed order: the generic scroll first, then each
 * fixed-id scroll in the insertion order of ModItems.scrolls(), then one tagged complete scroll
 * for each eligible id. As with the other registers, register(bus) must be called for the tab to
 * exist.
 */
package cn.cytavel.common;

import cn.cytavel.server.AbilityRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** 创造页签：本 mod 物品 */
public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "canjuanzhi");

    /**
     * Both the icon and the content lambdas run later, when the tab is built, so the item
     * RegistryObjects are already filled by then.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.canjuanzhi"))
                    .m_257737_(() -> new ItemStack(ModItems.ABILITY_SCROLL.get()))
                    .m_257501_((params, output) -> {
                        // 通用密约
                        output.m_246326_(ModItems.ABILITY_SCROLL.get());
                        // 每个觉醒密约
                        for (RegistryObject<Item> scroll : ModItems.scrolls().values()) {
                            output.m_246326_(scroll.get());
                        }
                        // 每个能力的「完全密约」（规则类与 buxiu 除外）
                        for (String id : ModItems.scrolls().keySet()) {
                            // Skips any id starting with "rule_" and also "buxiu"; for example,
                            // "tishen" gets a complete scroll but "rule_chao" does not.
                            if (!id.startsWith("rule_") && !"buxiu".equals(id)) {
                                // Every entry is a fresh stack of the one complete scroll item,
                                // told apart only by the id written under ABILITY_TAG, which
                                // CompleteScrollItem reads back.
                                ItemStack full = new ItemStack(ModItems.COMPLETE_SCROLL.get());
                                full.m_41784_().m_128359_(AwakeningScrollItem.ABILITY_TAG, id);
                                // 以能力名命名；未登记的能力用其 id
                                AbilityRegistry.Ability ability = AbilityRegistry.byId(id);
                                // The custom hover name lets the otherwise identical entries be
                                // told apart; when byId returns null, the raw id is used.
                                full.m_41714_(Component.m_237110_("canjuanzhi.scroll.complete_named",
                                        ability == null ? id : ability.displayName()));
                                // Added as a prepared stack so that the tag and the name carry
                                // over into the tab entry.
                                output.m_246342_(full);
                            }
                        }
                    }).m_257652_());

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
