// Stand-in for Minecraft's LivingEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * Adds health, attributes, effects and combat memory to Entity, and runs the Forge event chain for
 * damage, knockback, falls and death.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private float lastHurtAmount;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    @Nullable private Player lastHurtByPlayer;
    private int lastHurtByMobTime, lastHurtByPlayerTime;

    public int f_19802_;   // invulnerableTime: hits within 10 ticks of the last only count above it
    public int f_20916_;   // hurtTime: counts down from 10 after a hit

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    // ---- attributes ----
    @Nullable public AttributeInstance m_21051_(Attribute attribute) {   // getAttribute (null: the type lacks it)
        if (!m_6095_().has(attribute)) return null;
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeInstance inst = new AttributeInstance(a);
            Double base = m_6095_().baseValue(a);
            if (base != null) inst.m_22100_(base);
            return inst;
        });
    }
    public Map<Attribute, AttributeInstance> attributes() { return Collections.unmodifiableMap(attributes); }
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); } // getAttributeValue
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); } // getArmorValue

    // ---- health ----
    public float m_21223_() { return health; }                 // getHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); } // setHealth
    /**
     * No LivingHealEvent is posted here, unlike Forge's heal.
     */
    public void m_5634_(float amount) { if (m_21223_() > 0) m_21153_(m_21223_() + amount); } // heal
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean m_6084_() { return super.m_6084_() && !dead && health > 0; } // isAlive

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) {         // addEffect
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) { effects.put(effect.m_19544_(), effect); return true; }
        return old.m_19558_(effect);
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); } // hasEffect
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); } // getEffect
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; } // removeEffect
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); } // getActiveEffects
    public boolean m_21219_() {                                // removeAllEffects
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    public boolean m_20145_() { return m_21023_(MobEffects.f_19609_); } // isInvisible (the invisibility effect)

    // ---- equipment: the stand-in's mobs carry nothing; players read their inventory ----
    public ItemStack m_21205_() { return ItemStack.f_41583_; } // getMainHandItem
    public ItemStack m_21206_() { return ItemStack.f_41583_; } // getOffhandItem
    public Iterable<ItemStack> m_6168_() { return List.of(); } // getArmorSlots
    public ItemStack m_21120_(InteractionHand hand) {          // getItemInHand
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    // ---- combat memory ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }  // getLastHurtByMob (100 ticks)
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }    // getLastHurtMob
    @Nullable public LivingEntity m_21232_() {                 // getKillCredit: last player hit, else last mob
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    // line of sight: no solid block between the eyes
    public boolean m_142582_(Entity other) {                   // hasLineOfSight
        if (other.m_9236_() != m_9236_() || m_9236_() == null) return false;
        double sx = m_20185_(), sy = m_20188_(), sz = m_20189_();
        double dx = other.m_20185_() - sx, dy = other.m_20188_() - sy, dz = other.m_20189_() - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 128) return false;
        for (double t = 0.5; t < len; t += 0.5) {
            var pos = net.minecraft.core.BlockPos.m_274561_(sx + dx * t / len, sy + dy * t / len, sz + dz * t / len);
            if (m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos)) return false;
        }
        return true;
    }

    // ---- damage ----
    protected boolean isInvulnerableTo(DamageSource source) { return isInvulnerable(); }

    // hurt: LivingAttackEvent, invulnerability frames, LivingHurtEvent, Resistance, LivingDamageEvent, health, death
    public boolean m_6469_(DamageSource source, float amount) {
        // No armor, enchantment protection or absorption is applied here, and Fire Resistance does
        // not stop fire damage; invulnerability blocks every source, even out_of_world and
        // generic_kill, which bypass it in Minecraft.
        if (m_9236_() == null || m_213877_() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        float dealt = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurtAmount) return false;
            dealt = amount - lastHurtAmount;
        } else {
            f_19802_ = 20;
            f_20916_ = 10;
        }
        lastHurtAmount = amount;
        remember(source);
        boolean damaged = actuallyHurt(source, dealt);
        Entity direct = source.m_7640_();
        if (damaged && direct != null) {
            knockback(0.4, direct.m_20185_() - m_20185_(), direct.m_20189_() - m_20189_());
        }
        if (isDeadOrDying()) die(source);
        return damaged;
    }

    private void remember(DamageSource source) {
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return;
        lastHurtByMob = attacker;
        lastHurtByMobTime = f_19797_;
        if (attacker instanceof Player p) { lastHurtByPlayer = p; lastHurtByPlayerTime = f_19797_; }
        attacker.lastHurtMob = this;
    }

    private boolean actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) amount *= Math.max(0, 1 - 0.2F * (resistance.m_19564_() + 1));
        if (amount <= 0) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        if (amount <= 0) return false;
        m_21153_(m_21223_() - amount);
        return true;
    }

    // knockback away from (ratioX, ratioZ): posts LivingKnockBackEvent (cancelled: none)
    public void knockback(double strength, double ratioX, double ratioZ) {
        // Strength and ratios that a listener changes on LivingKnockBackEvent are ignored here,
        // whereas Forge goes on with them.
        if (MinecraftForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ))) return;
        strength *= 1 - m_21133_(Attributes.f_22278_);  // knockback resistance
        double len = Math.sqrt(ratioX * ratioX + ratioZ * ratioZ);
        if (strength <= 0 || len < 1e-4) return;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ / 2 - ratioX / len * strength,
                m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_,
                m.f_82481_ / 2 - ratioZ / len * strength);
        f_19864_ = true;
    }

    // death: LivingDeathEvent (cancelled: lives on), drops, experience, then removal (players stay for respawn)
    public void die(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        boolean recentlyHit = lastHurtByPlayer != null;
        // The drops list starts empty, and nothing fills it from loot tables or equipment as
        // Minecraft does; the looting level is always 0.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        }
        if (!(this instanceof Player) && lastHurtByPlayer != null && m_6095_().experience() > 0) {
            // Only the event is posted; no experience orbs are spawned.
            MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, m_6095_().experience()));
        }
        // Removed at once, unlike Minecraft, where a dead mob stays for about 20 ticks for its
        // death animation.
        if (!(this instanceof Player)) m_146870_();
    }

    // landing: LivingFallEvent, then fall damage above 3 blocks
    @Override
    public void land(float fallDistance) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // The event's damage multiplier and Jump Boost are not used here, unlike Minecraft.
        int damage = (int) Math.ceil(event.getDistance() - 3.0F);
        if (damage > 0) m_6469_(m_269291_().m_268989_(), damage);
    }

    @Override
    protected void burn() { m_6469_(m_269291_().m_269387_(), 1.0F); }

    // ---- saving ----
    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128347_("Health", health);
        return tag;
    }
    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        if (health > m_21233_()) health = m_21233_();
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            // Effects only count down here; Poison, Regeneration and the like never act per tick,
            // unlike Minecraft.
            if (!it.next().tick()) it.remove();
        }
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
        if (lastHurtByPlayer != null && (!lastHurtByPlayer.m_6084_() || f_19797_ - lastHurtByPlayerTime > 100)) lastHurtByPlayer = null;
    }
}
