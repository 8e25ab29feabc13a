/*
 * Defines a single-use scroll item that, when used on the server, grants the player one ability
 * and is then consumed. The bound ability id comes either from the constructor or, when that is
 * null, from a string stored in the stack's tag. abilityIdOf feeds rarityOf, and rarityOf drives
 * both the coloured display name and the rarity tooltip line. The use handler asks AbilityRegistry
 * for the player's data and the ability, applies the grant, and consumes the stack only when the
 * grant reports a first-time learn.
 */
package cn.cytavel.common;

import cn.cytavel.cap.DomainAbility;
import cn.cytavel.server.AbilityRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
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
 * 觉醒密约——右键学习其绑定的能力。
 *
 * <p>稀有度不单独维护：由能力 id 映射。同一能力的所有密约名字/颜色一致，
 * 仅「完全」密约更高一档（见 {@link CompleteScrollItem}）。</p>
 */
public class AwakeningScrollItem extends Item {

    /**
     * Tag key that abilityIdOf reads for tag-bound scrolls; ModCreativeTabs writes the ability id
     * under this same key.
     */
    public static final String ABILITY_TAG = "ability";

    /** 绑定能力 id；为 null 表示通用（读 NBT，如完全密约） */
    private final String fixedAbility;

    /**
     * A null abilityId makes the scroll tag-bound, as with ABILITY_SCROLL and CompleteScrollItem.
     */
    public AwakeningScrollItem(String abilityId, Properties props) {
        super(props);
        this.fixedAbility = abilityId;
    }

    /** 密约绑定的能力 id */
    public String abilityIdOf(ItemStack stack) {
        // The fixed id wins whenever it is set, so a tag on a fixed-id scroll is ignored; the tag
        // is read only for tag-bound scrolls.
        return fixedAbility != null ? fixedAbility : stack.m_41784_().m_128461_(ABILITY_TAG);
    }

    /** 稀有度 = 能力稀有度（完全密约由子类 +1 档） */
    public ScrollRarity rarityOf(ItemStack stack) {
        // Rarity comes from the id alone through ScrollRarity.ofAbility, so every scroll for one
        // id shares it; for example, "tishen" yields LEGENDARY.
        return ScrollRarity.ofAbility(abilityIdOf(stack));
    }

    /**
     * Builds the name as a translatable component of m_5671_'s key, tinted with rarityOf's colour,
     * so a subclass that overrides rarityOf also recolours the name.
     */
    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(this.m_5671_(stack))
                .m_130948_(Style.f_131099_.m_131148_(rarityOf(stack).color()));
    }

    /**
     * Adds a grey rarity line whose inner rarity name uses the tier colour, then lets the
     * superclass append its own lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        ScrollRarity rarity = rarityOf(stack);
        tip.add(Component.m_237110_("canjuanzhi.rarity.line",
                        Component.m_237115_("canjuanzhi.rarity." + rarity.key())
                                .m_130948_(Style.f_131099_.m_131148_(rarity.color())))
                .m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client, or for a non-server player, the handler passes and nothing changes;
        // granting happens only on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        DomainAbility data = AbilityRegistry.data(sp);
        // Without ability data, the use fails and the stack is kept.
        if (data == null) {
            return InteractionResultHolder.m_19100_(stack);
        }

        AbilityRegistry.Ability ability = AbilityRegistry.of(sp, abilityIdOf(stack));
        // grant reports whether this was a first learn; a repeat shows a notice and returns early,
        // so the scroll is not used up.
        boolean first = ability.grant().apply(sp, data);
        if (!first) {
            sp.m_5661_(Component.m_237110_("canjuanzhi.msg.already", ability.displayName()), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        sp.m_5661_(Component.m_237110_("canjuanzhi.msg.learned", ability.displayName()), false);
        // The "cytavel" ability gets an extra awakening message on top of the learned message.
        if ("cytavel".equals(ability.id())) {
            sp.m_5661_(Component.m_237115_("cytavel.msg.awakened"), true);
        }
        // Eighty particles spawn centred one block above the player's feet, followed by a sound at
        // the player's block position.
        serverLevel.m_8767_(ParticleTypes.f_123746_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                80, 0.6, 1.0, 0.6, 0.03);
        serverLevel.m_5594_(null, sp.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0f, 0.7f);

        // The scroll is consumed only after a successful first learn, so failed or repeated uses
        // never cost a scroll.
        stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }
}
