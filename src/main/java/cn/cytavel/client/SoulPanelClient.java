package cn.cytavel.client;

import cn.cytavel.network.SoulListPacket;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side panel glue: opens the Soul Panel with the rows the server sent.
 */
public final class SoulPanelClient {
    public static void open(List<SoulListPacket.Row> rows) {
        // Replaces whatever screen is open with a new panel built from the server's rows.
        Minecraft.m_91087_().m_91152_(new SoulPanelScreen(rows));
    }

    /**
     * Static helpers only; no instances.
     */
    private SoulPanelClient() {
    }
}
