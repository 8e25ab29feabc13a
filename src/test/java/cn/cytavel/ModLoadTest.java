/*
 * Constructs a Host and then checks what loading left in the global registries. It confirms the
 * mod's item and block entries, the contents and order of its creative tab, the server config
 * spec, the channel's message count, the three capabilities on h.dev, and three key mappings.
 */
package cn.cytavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.network.ModNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J1 宿主构造 CytavelMod 后：物品、方块、创造页签、配置、网络通道、能力、按键都在。 */
class ModLoadTest {

    @Test
    void j1_hostLoadsTheModWithEverythingRegistered() {
        Host h = new Host();
        List<String> items = ForgeRegistries.ITEMS.getKeys().stream().map(ResourceLocation::toString)
                .filter(id -> id.startsWith("canjuanzhi:")).toList();
        // The 59 items are the 57 scroll_ items plus ability_scroll and complete_scroll, which the
        // next two assertions confirm.
        assertEquals(59, items.size());
        assertEquals(57, items.stream().filter(id -> id.startsWith("canjuanzhi:scroll_")).count());
        assertTrue(items.containsAll(List.of("canjuanzhi:ability_scroll", "canjuanzhi:complete_scroll")));
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("canjuanzhi", "lake_water")));

        // 页签：通用密约 + 57 张觉醒密约 + 44 张完全密约（规则与不朽除外）
        CreativeModeTab tab = BuiltInRegistries.registry(Registries.f_279569_).getValue(new ResourceLocation("canjuanzhi", "main"));
        List<ItemStack> shown = tab.displayItems();
        assertEquals(1 + 57 + 44, shown.size());
        // Index 1 + 57 + 1 = 59 is the second entry after the generic scroll and the 57 awakening
        // scrolls. This pins the order of the complete scrolls: that entry must carry tishen under
        // "ability".
        assertEquals("tishen", shown.get(1 + 57 + 1).m_41783_().m_128461_("ability"));

        assertSame(ModConfig.SPEC, ModLoadingContext.get().configs.get(net.minecraftforge.fml.config.ModConfig.Type.SERVER));
        // Eleven message classes, matching the eleven packet types round-tripped in
        // PacketRoundTripTest.
        assertEquals(11, ModNetwork.CHANNEL.messageClasses().size());
        assertNotNull(ModCapabilities.get(h.dev));
        assertNotNull(ModCapabilities.rules(h.dev));
        assertNotNull(ModCapabilities.samsara(h.dev));
        for (int key : new int[] {86, 77, 39}) { // V M '
            assertNotNull(KeyMapping.byKeyCode(key));
        }
    }
}
