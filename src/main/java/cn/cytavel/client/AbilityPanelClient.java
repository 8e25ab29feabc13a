/*
 * Keeps client-side ability panel state in static fields and decides which screen to show when a
 * list of ability rows arrives. expectOpen and expectDetail record intent before the data comes
 * in; open consumes that intent, caches the rows, and shows a detail screen, a refreshed list or
 * nothing. back rebuilds the list from the cache, and openDetail either sends an
 * OpenAbilityDetailPacket to the server or opens a local detail screen.
 */
package cn.cytavel.client;

import cn.cytavel.network.AbilityListPacket;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.network.OpenAbilityDetailPacket;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * 客户端能力面板状态：持有最近一次的能力数据，按需打开列表/详情页。
 */
public final class AbilityPanelClient {

    /**
     * Last rows given to open; back() rebuilds the list from it, so before any open it shows an
     * empty list.
     */
    private static List<AbilityListPacket.Row> cache = List.of();
    private static boolean pending = false;
    /**
     * One-shot: cleared as soon as open reads it, whether or not the id is found.
     */
    private static String pendingDetail = null;
    private static boolean tabRules = false;

    private AbilityPanelClient() {
    }

    public static boolean tabRules() {
        return tabRules;
    }

    public static void setTabRules(boolean rules) {
        tabRules = rules;
    }

    /** 准备打开列表。 */
    public static void expectOpen() {
        pending = true;
    }

    /** 准备打开指定能力的详情。 */
    public static void expectDetail(String abilityId) {
        pendingDetail = abilityId;
    }

    /**
     * 收到能力数据后：有待开的详情则打开详情，否则打开/刷新列表。
     */
    public static void open(List<AbilityListPacket.Row> rows) {
        cache = rows;
        Minecraft mc = Minecraft.m_91087_();
        // 优先处理「待开详情」，否则按列表刷新
        if (pendingDetail != null) {
            String id = pendingDetail;
            pendingDetail = null;
            AbilityListPacket.Row row = find(rows, id);
            // If the requested id is not in rows, control falls through to the normal list
            // handling.
            if (row != null) {
                mc.m_91152_(new AbilityDetailScreen(row));
                return;
            }
        }
        // With no pending open and neither panel screen showing, the rows are only cached, so an
        // unrelated screen is not replaced.
        boolean want = pending
                || mc.f_91080_ instanceof AbilityPanelScreen
                || mc.f_91080_ instanceof AbilityDetailScreen;
        pending = false;
        if (!want) {
            return;
        }
        // 详情仍处打开 → 刷新 / 已不存在则回列表
        if (mc.f_91080_ instanceof AbilityDetailScreen cur) {
            // A new screen is built because AbilityDetailScreen keeps the row it was created with.
            AbilityListPacket.Row row = find(rows, cur.abilityId());
            if (row != null) {
                mc.m_91152_(new AbilityDetailScreen(row));
                return;
            }
        }
        mc.m_91152_(new AbilityPanelScreen(rows));
    }

    /**
     * 列表点击异能名：已学习且有专属面板的向服务端请求；否则打开本地详情。
     */
    public static void openDetail(AbilityListPacket.Row row) {
        if (row.learned() && row.ownPanel()) {
            ModNetwork.CHANNEL.sendToServer(new OpenAbilityDetailPacket(row.id()));
        } else {
            Minecraft.m_91087_().m_91152_(new AbilityDetailScreen(row));
        }
    }

    /** 返回列表（用缓存）。 */
    public static void back() {
        Minecraft.m_91087_().m_91152_(new AbilityPanelScreen(cache));
    }

    private static AbilityListPacket.Row find(List<AbilityListPacket.Row> rows, String id) {
        for (AbilityListPacket.Row r : rows) {
            // Linear search returning the first match or null; it calls equals on each row's id,
            // so rows need non-null ids.
            if (r.id().equals(id)) {
                return r;
            }
        }
        return null;
    }
}
