package cn.cytavel.client;

import cn.cytavel.common.ModBlocks;
import cn.cytavel.network.ActivateDomainPacket;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.RequestAbilityListPacket;
import cn.cytavel.network.RequestSoulListPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client hooks: the activate, soul-panel and ability-panel keybinds, polled each
 * client tick to send the matching packet to the server, and the lake water
 * block's render layer.
 */
public class CytavelClient {

    /** Activate key (default V). */
    public static final KeyMapping ACTIVATE_KEY = new KeyMapping(
            "key.cytavel.activate", 86, "key.categories.cytavel");

    /** Open the soul panel (default M). */
    public static final KeyMapping PANEL_KEY = new KeyMapping(
            "key.cytavel.panel", 77, "key.categories.cytavel");

    /** Open the ability-list panel (default '). */
    public static final KeyMapping ABILITY_KEY = new KeyMapping(
            "key.canjuanzhi.ability_panel", 39, "key.categories.cytavel");

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Only mappings registered in this event get a binding and a line in the controls screen.
        event.register(ACTIVATE_KEY);
        event.register(PANEL_KEY);
        event.register(ABILITY_KEY);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup can run off the main thread; enqueueWork applies the render layer on the
        // main thread afterwards.
        event.enqueueWork(() ->
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.LAKE_WATER.get(), RenderType.m_110466_()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at both START and END. Acting on END only keeps each press from
        // being handled twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Drain queued clicks: one packet per press.
        while (ACTIVATE_KEY.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new ActivateDomainPacket());
        }
        while (PANEL_KEY.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new RequestSoulListPacket());
        }
        while (ABILITY_KEY.m_90859_()) {
            // Mark that the next ability list response should open the panel.
            AbilityPanelClient.expectOpen();
            ModNetwork.CHANNEL.sendToServer(new RequestAbilityListPacket());
        }
    }
}
