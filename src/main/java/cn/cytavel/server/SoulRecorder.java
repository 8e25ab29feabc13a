/*
 * Stores souls when a player, or a summon acting for one, kills a non-player on the server.
 * creditKiller resolves the player, and recordSoul copies a whitelisted subset of the victim's
 * saved NBT and adds it, with the victim's registry type, to the killer's DomainAbility pool under
 * the configured pool and per-type caps. Both methods are public and are also called from Shihun.
 * Summons are marked by a persistent boolean cytavel_summon flag and a cytavel_owner UUID; here
 * they are skipped as victims, and their kills count only when SOUL_FROM_SUMMONS is on.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;
import cn.cytavel.cap.DomainAbility;
import cn.cytavel.cap.ModCapabilities;

import com.mojang.logging.LogUtils;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 玩家（或其召唤物）击杀非玩家生物时收魂：
 * 把生物类型与身份 NBT 记入击杀者的灵魂池（需已解锁 DomainAbility）。
 */
public class SoulRecorder {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * 收魂时保留的身份键：只收录外观/身份相关的 NBT（幼年、定制名称、颜色、体型等），
     * 其余数据一律不收录。
     */
    private static final List<String> IDENTITY_KEYS = List.of(
            "IsBaby", "CustomName", "CustomNameVisible",
            "Color", "Size", "RabbitType", "CollarColor",
            "Sheared", "powered", "VillagerData", "Pumpkin");

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        LivingEntity dead = event.getEntity();
        if (dead instanceof Player) return;                  // 不收魂玩家
        if (dead.getPersistentData().m_128471_("cytavel_summon")) return;  // 召唤物不入魂
        // 配置关闭时，召唤物造成的击杀不入魂
        if (!ModConfig.SOUL_FROM_SUMMONS.get() && isSummonKill(event.getSource())) return;

        // 归属依次看伤害来源、直接伤害实体、最近伤害者与最近攻击者
        ServerPlayer killer = creditKiller(dead, event.getSource());
        // Returns when no source, direct entity, last hurter or last attacker resolves to an
        // online player.
        if (killer == null) return;

        // A locked DomainAbility or an unregistered entity type stops the handler here, so the log
        // below reports only stored souls.
        if (!recordSoul(killer, dead)) return;

        // A null capability is logged as a pool size of -1.
        DomainAbility cap = ModCapabilities.get(killer);
        LOGGER.info("cytavel: 收魂 type={} pool={} 归属={}",
                ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_()),
                cap == null ? -1 : cap.getSouls().size(),
                killer.m_36316_().getName());
    }

    /**
     * 把击杀记入击杀者的灵魂池。供自动收魂（{@link #onDeath}）与噬魂·圆满的额外收魂复用。
     *
     * @return 是否真的入了魂（未解锁或生物类型未注册时返回 false）
     */
    public static boolean recordSoul(ServerPlayer killer, LivingEntity dead) {
        DomainAbility cap = ModCapabilities.get(killer);
        if (cap == null || !cap.isUnlocked()) return false;
        // The full saved entity tag is built only to pick identity keys from, and all other data
        // is dropped.
        CompoundTag full = dead.m_20240_(new CompoundTag());
        CompoundTag soul = new CompoundTag();
        for (String key : IDENTITY_KEYS) {
            // Absent keys are left out, so a victim with none of them yields an empty soul tag
            // that still counts as a soul.
            if (full.m_128441_(key)) soul.m_128365_(key, full.m_128423_(key));
        }
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_());
        if (type == null) return false;
        // Both caps are read from config on every call, so config changes apply to the next stored
        // soul.
        cap.addSoul(type, soul, ModConfig.SOUL_POOL_CAP.get(), ModConfig.PER_TYPE_SOUL_CAP.get());
        return true;
    }

    /**
     * 该把击杀记到哪个玩家头上：依次检查伤害来源实体、直接伤害实体、
     * 死者的最近伤害者与最近攻击者，取第一个是玩家或在线主人的召唤物。
     */
    @Nullable
    public static ServerPlayer creditKiller(LivingEntity dead, DamageSource source) {
        // The first non-null result wins. Example: when the causing entity is a summon whose owner
        // is offline, it resolves to null and the direct entity is tried next.
        ServerPlayer causer = asPlayerOrOwner(source.m_7639_());
        if (causer != null) return causer;
        ServerPlayer direct = asPlayerOrOwner(source.m_7640_());
        if (direct != null) return direct;
        ServerPlayer lastHurt = asPlayerOrOwner(dead.m_21188_());
        if (lastHurt != null) return lastHurt;
        return asPlayerOrOwner(dead.m_21232_());
    }

    /** 是玩家本尊 → 它；是自家召唤物且主人在线 → 主人；其余 → null */
    @Nullable
    private static ServerPlayer asPlayerOrOwner(@Nullable Entity entity) {
        if (entity instanceof ServerPlayer player) return player;
        if (entity == null) return null;
        var tag = entity.getPersistentData();
        // Both the summon flag and an owner UUID are required; the owner is then looked up among
        // the server's online players by that UUID.
        if (!tag.m_128471_("cytavel_summon") || !tag.m_128403_("cytavel_owner")) return null;
        MinecraftServer server = entity.m_20194_();
        return server == null ? null : server.m_6846_().m_11259_(tag.m_128342_("cytavel_owner"));
    }

    /** 伤害来源实体或直接伤害实体是否属于召唤物 */
    private static boolean isSummonKill(DamageSource source) {
        return SummonUtil.isSummon(source.m_7639_()) || SummonUtil.isSummon(source.m_7640_());
    }
}
