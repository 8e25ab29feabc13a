// Stand-in for Minecraft's MobEffectInstance: only what the canjuanzhi mod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() { return effect; }      // getEffect
    public int m_19557_() { return duration; }          // getDuration
    public int m_19564_() { return amplifier; }         // getAmplifier
    public boolean m_19571_() { return ambient; }       // isAmbient
    public boolean m_19572_() { return visible; }       // isVisible
    public boolean m_19575_() { return showIcon; }      // showIcon

    // update (merging a re-applied effect): a higher amplifier takes over amplifier and duration,
    // the same amplifier only lengthens the duration; the flags come along. True if anything changed.
    public boolean m_19558_(MobEffectInstance other) {
        boolean stronger = other.amplifier > amplifier;
        boolean longer = other.amplifier == amplifier && other.duration > duration;
        if (!stronger && !longer) return false;
        amplifier = other.amplifier;
        duration = other.duration;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
        return true;
    }

    // one tick of countdown (LivingEntity's tick calls it); false once the effect has run out
    public boolean tick() {
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public String toString() {
        return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
    }
}
