// Stand-in for Minecraft's Mob: only what the canjuanzhi mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();  // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector();  // targetSelector
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    @Nullable private LivingEntity target;
    private boolean noAi, persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable public LivingEntity m_5448_() { return target; }            // getTarget
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; } // setTarget
    public void m_21557_(boolean noAi) { this.noAi = noAi; }               // setNoAi
    public void m_21530_() { persistenceRequired = true; }                 // setPersistenceRequired
    public PathNavigation m_21573_() { return navigation; }               // getNavigation
    public LookControl m_21563_() { return lookControl; }                 // getLookControl

    // doHurtTarget: a melee hit for the attack damage attribute (Strength / Weakness count)
    public boolean m_7327_(Entity target) {
        // Unlike Minecraft's doHurtTarget, this hit adds no knockback, enchantment bonus or fire,
        // and a total of zero or less skips the hit instead of still calling hurt.
        if (!(target instanceof LivingEntity living)) return false;
        float damage = (float) m_21133_(Attributes.f_22281_);
        MobEffectInstance strength = m_21124_(MobEffects.f_19600_);
        if (strength != null) damage += 3 * (strength.m_19564_() + 1);
        MobEffectInstance weakness = m_21124_(MobEffects.f_19613_);
        if (weakness != null) damage -= 4 * (weakness.m_19564_() + 1);
        if (damage <= 0) return false;
        return living.m_6469_(m_269291_().m_269333_(this), damage);
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        // Only NoAI and PersistenceRequired are kept here, while Minecraft's Mob also saves
        // equipment, drop chances, leash and other state.
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        return tag;
    }
    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        noAi = tag.m_128471_("NoAI");
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    // a mob without AI neither thinks nor moves
    @Override
    public void tick() {
        super.tick();
        if (noAi || !m_6084_()) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
    }

    @Override
    protected void move() {
        if (!noAi) super.move();
    }
}
