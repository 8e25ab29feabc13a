/*
 * A tag-bound scroll that makes sure its ability is learned and then inscribes it into the
 * player's equipped set, consuming itself only when the inscription succeeds. Its rarity is the
 * parent's id-based rarity raised one tier. Its tooltip puts a gold line naming the bound ability
 * ahead of the inherited rarity line.
 */
package cn.cytavel.common;

import cn.cytavel.cap.DomainAbility;
import cn.cytavel.server.AbilityRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 完全密约——右键直接把其绑定的能力**加入已装配**。
 * 若尚未学习，先学会它，再装配入卡。
 *
 * <p>稀有度：比对应能力高一档。</p>
 */
public class CompleteScrollItem extends AwakeningScrollItem {

    /**
     * Always passes null, so the ability id is always read from the stack's tag.
     */
    public CompleteScrollItem(Properties props) {
        super(null, props);
    }

    @Override
    public ScrollRarity rarityOf(ItemStack stack) {
        // For example, "tishen" maps to LEGENDARY and is raised to MYTHIC, while an id already at
        // MYTHIC stays MYTHIC.
        return super.rarityOf(stack).upgraded();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        AbilityRegistry.Ability ability = AbilityRegistry.of(sp, abilityIdOf(stack));

        // 未学习则先学会，再装配
        if (!AbilityRegistry.learned(sp, ability.id())) {
            // Ability data is needed only on this learning path; an ability that is already
            // learned goes straight to inscribing.
            DomainAbility data = AbilityRegistry.data(sp);
            if (data == null) return InteractionResultHolder.m_19100_(stack);
            ability.grant().apply(sp, data);
            // learned was false just above, so the learned message is shown right after granting,
            // without looking at grant's result.
            sp.m_5661_(Component.m_237110_("canjuanzhi.msg.learned", ability.displayName()), false);
            if ("cytavel".equals(ability.id())) {
                sp.m_5661_(Component.m_237115_("cytavel.msg.awakened"), true);
            }
        }

        // When inscribe returns false, the player sees a full notice and keeps the scroll, but a
        // learn made just above still stands.
        if (!AbilityRegistry.inscribe(sp, ability.id())) {
            sp.m_5661_(Component.m_237110_("canjuanzhi.msg.inscribed_full", ability.displayName()), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        sp.m_5661_(Component.m_237110_("canjuanzhi.msg.inscribed", ability.displayName()), false);
        // The effect differs from the learning scroll: 60 particles with a higher spread speed and
        // a higher-pitched sound.
        serverLevel.m_8767_(ParticleTypes.f_123809_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                60, 0.6, 1.0, 0.6, 0.05);
        serverLevel.m_5594_(null, sp.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 1.2f);

        // The scroll is consumed only after a successful inscription.
        stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Uses byId, which needs no player, because a tooltip has only the stack and an optional
        // level.
        AbilityRegistry.Ability ability = AbilityRegistry.byId(abilityIdOf(stack));
        tip.add(Component.m_237110_("canjuanzhi.scroll.inscribed", ability.displayName()).m_130940_(ChatFormatting.GOLD));
        super.m_7373_(stack, level, tip, flag);
    }
}
