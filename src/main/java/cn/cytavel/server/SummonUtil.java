/*
 * Answers the questions other code asks about summons, using only the two persistent-data keys
 * that SummonManager writes when spawning. isAlly counts the owner, same-owner summons and
 * scoreboard allies of an online owner as friends. isAttackableTarget builds on isAlly to filter
 * targets, and ownerOf resolves an online owner.
 */
package cn.cytavel.server;

import cn.cytavel.ModConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * 召唤物相关判定：是否召唤物、是否友方、能否作为目标、主人是谁。
 */
public class SummonUtil {

    public static final String TAG_SUMMON = "cytavel_summon";
    public static final String TAG_OWNER  = "cytavel_owner";

    /** 是不是召唤物（不关心谁的） */
    public static boolean isSummon(@Nullable Entity e) {
        // A null entity counts as not a summon.
        return e != null && e.getPersistentData().m_128471_(TAG_SUMMON);
    }

    /**
     * 是否友方：主人本人、同一主人的召唤物，或与在线主人同队（结盟）的实体。
     */
    public static boolean isAlly(Entity target, UUID ownerId) {
        // The checks run in order: same UUID as the owner, then the same recorded owner, then a
        // team alliance.
        if (target.m_20148_().equals(ownerId)) return true;

        CompoundTag tag = target.getPersistentData();
        // A target without an owner tag gets null, which ownerId.equals rejects.
        UUID otherOwner = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
        if (ownerId.equals(otherOwner)) return true;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;

        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        // With the owner offline, only the two checks above can make a target an ally.
        if (owner == null) return false;

        Scoreboard sb = server.m_129896_();
        PlayerTeam ownerTeam = sb.m_83500_(owner.m_6302_());
        PlayerTeam targetTeam = sb.m_83500_(target.m_6302_());
        // Both entities need a team, and the owner's team decides whether the target's team is
        // allied.
        return ownerTeam != null && targetTeam != null && ownerTeam.m_83536_(targetTeam);
    }

    /** 索敌准入：非友方的敌对生物可打；玩家是否可打看配置 */
    public static boolean isAttackableTarget(LivingEntity target, UUID ownerId) {
        // Allies are ruled out first, so an allied hostile mob is never targeted.
        if (isAlly(target, ownerId))            return false;
        if (target instanceof Enemy)            return true;
        if (target instanceof Player)           return ModConfig.ATTACK_PLAYERS.get();
        // Non-hostile, non-player mobs are never chosen.
        return false;
    }

    /** 召唤物的主人（需在线）；不是召唤物或找不到主人时返回 null */
    @Nullable
    public static ServerPlayer ownerOf(Entity e) {
        CompoundTag tag = e.getPersistentData();
        // Both keys are required, so an entity carrying only an owner key is not treated as a
        // summon.
        if (!tag.m_128471_(TAG_SUMMON) || !tag.m_128403_(TAG_OWNER)) return null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        return server.m_6846_().m_11259_(tag.m_128342_(TAG_OWNER));
    }
}
