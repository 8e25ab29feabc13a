/*
 * Declares the player ability capabilities, puts a fresh instance of each on every player as the
 * player entity is built, and carries their state across when the player entity is replaced.
 * onAttach runs for every entity but acts only on players: it wraps each new ability object in a
 * Provider that answers for exactly one capability and saves that object's NBT with the entity.
 * The static lookups read the object back and give null whenever the player does not expose that
 * capability, so callers must check for null. onPlayerClone moves state from the old player entity
 * to the new one by writing each ability to a CompoundTag and loading that tag into the new
 * entity's instance. onRegisterCaps takes the registration event and registers a set of ability
 * classes by their Class objects.
 */
package cn.cytavel.cap;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ModCapabilities {

    /**
     * Each token is an anonymous subclass so that its generic argument is still readable at
     * runtime; CapabilityManager.get uses that type to return the single Capability object for the
     * class. The Provider compares against that same object, and the getCapability lookups below
     * pass it, so a field and its lookup must name the same ability class.
     */
    public static final Capability<DomainAbility> DOMAIN = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SubstituteAbility> SUBSTITUTE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ShihunAbility> SHIHUN = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<XuezhaiAbility> XUEZHAI = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ShadowAbility> SHADOW = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<TideAbility> TIDE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ImmortalAbility> IMMORTAL = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ZheguangAbility> ZHEGUANG = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ChujueAbility> CHUJUE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<DuocuiAbility> DUOCUI = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<PoAbility> PO = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<GuanAbility> GUAN = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<JiAbility> JI = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ShiAbility> SHI = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<RewindAbility> REWIND = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ToughAbility> TOUGH = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SwiftAbility> SWIFT = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ResistAbility> RESIST = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<BreatheAbility> BREATHE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SenseAbility> SENSE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SateAbility> SATE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ScavengeAbility> SCAVENGE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<WardAbility> WARD = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<VigorAbility> VIGOR = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<GatherAbility> GATHER = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SiphonAbility> SIPHON = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<EndureAbility> ENDURE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<LeapAbility> LEAP = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<HurlAbility> HURL = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<NocturneAbility> NOCTURNE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<KeenAbility> KEEN = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<MomentumAbility> MOMENTUM = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<RendAbility> REND = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<CorrodeAbility> CORRODE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<EvadeAbility> EVADE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ComboAbility> COMBO = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<EncoreAbility> ENCORE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ImmovableAbility> IMMOVABLE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<PactAbility> PACT = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SunderAbility> SUNDER = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<ResonanceAbility> RESONANCE = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<DuelAbility> DUEL = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<IronlawAbility> IRONLAW = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<DevourAbility> DEVOUR = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<SamsaraAbility> SAMSARA = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<RuleAbility> RULES = CapabilityManager.get(new CapabilityToken<>() {});

    // 能力管理器按类型区分能力：每种对战能力各用自己的类型，才不共用同一份状态
    public static class PoAbility extends CombatAbility {}
    public static class GuanAbility extends CombatAbility {}
    public static class JiAbility extends CombatAbility {}
    public static class ShiAbility extends CombatAbility {}
    public static class RewindAbility extends CombatAbility {}
    public static class ToughAbility extends CombatAbility {}
    public static class SwiftAbility extends CombatAbility {}
    public static class ResistAbility extends CombatAbility {}
    public static class BreatheAbility extends CombatAbility {}
    public static class SenseAbility extends CombatAbility {}
    public static class SateAbility extends CombatAbility {}
    public static class ScavengeAbility extends CombatAbility {}
    public static class WardAbility extends CombatAbility {}
    public static class VigorAbility extends CombatAbility {}
    public static class GatherAbility extends CombatAbility {}
    public static class SiphonAbility extends CombatAbility {}
    public static class EndureAbility extends CombatAbility {}
    public static class LeapAbility extends CombatAbility {}
    public static class HurlAbility extends CombatAbility {}
    public static class NocturneAbility extends CombatAbility {}
    public static class KeenAbility extends CombatAbility {}
    public static class MomentumAbility extends CombatAbility {}
    public static class RendAbility extends CombatAbility {}
    public static class CorrodeAbility extends CombatAbility {}
    public static class EvadeAbility extends CombatAbility {}
    public static class ComboAbility extends CombatAbility {}
    public static class EncoreAbility extends CombatAbility {}
    public static class ImmovableAbility extends CombatAbility {}
    public static class PactAbility extends CombatAbility {}
    public static class SunderAbility extends CombatAbility {}
    public static class ResonanceAbility extends CombatAbility {}
    public static class DuelAbility extends CombatAbility {}
    public static class IronlawAbility extends CombatAbility {}
    public static class DevourAbility extends CombatAbility {}
    public static class SamsaraAbility extends CombatAbility {}

    /**
     * Despite the name, this returns only the DOMAIN ability. orElse(null) turns an absent
     * capability into null, for example on a player whose caps have been invalidated, so the
     * result must be checked before use.
     */
    @Nullable public static DomainAbility get(Player player) {
        return player.getCapability(DOMAIN).orElse(null);
    }

    @Nullable public static SubstituteAbility substitute(Player player) {
        return player.getCapability(SUBSTITUTE).orElse(null);
    }

    @Nullable public static ShihunAbility shihun(Player player) {
        return player.getCapability(SHIHUN).orElse(null);
    }

    @Nullable public static XuezhaiAbility xuezhai(Player player) {
        return player.getCapability(XUEZHAI).orElse(null);
    }

    @Nullable public static ShadowAbility shadow(Player player) {
        return player.getCapability(SHADOW).orElse(null);
    }

    @Nullable public static TideAbility tide(Player player) {
        return player.getCapability(TIDE).orElse(null);
    }

    @Nullable public static ImmortalAbility immortal(Player player) {
        return player.getCapability(IMMORTAL).orElse(null);
    }

    @Nullable public static ZheguangAbility zheguang(Player player) {
        return player.getCapability(ZHEGUANG).orElse(null);
    }

    @Nullable public static ChujueAbility chujue(Player player) {
        return player.getCapability(CHUJUE).orElse(null);
    }

    /**
     * The combat lookups are declared to return CombatAbility rather than their own subclass, so
     * callers can handle them the same way. The subclass only decides which capability, and
     * therefore which separate instance, is read.
     */
    @Nullable public static CombatAbility po(Player player) {
        return player.getCapability(PO).orElse(null);
    }

    @Nullable public static CombatAbility guan(Player player) {
        return player.getCapability(GUAN).orElse(null);
    }

    @Nullable public static CombatAbility ji(Player player) {
        return player.getCapability(JI).orElse(null);
    }

    @Nullable public static CombatAbility shi(Player player) {
        return player.getCapability(SHI).orElse(null);
    }

    @Nullable public static CombatAbility rewind(Player player) {
        return player.getCapability(REWIND).orElse(null);
    }

    @Nullable public static CombatAbility samsara(Player player) {
        return player.getCapability(SAMSARA).orElse(null);
    }

    @Nullable public static CombatAbility ironlaw(Player player) {
        return player.getCapability(IRONLAW).orElse(null);
    }

    @Nullable public static CombatAbility devour(Player player) {
        return player.getCapability(DEVOUR).orElse(null);
    }

    @Nullable public static CombatAbility resonance(Player player) {
        return player.getCapability(RESONANCE).orElse(null);
    }

    @Nullable public static CombatAbility duel(Player player) {
        return player.getCapability(DUEL).orElse(null);
    }

    @Nullable public static CombatAbility tough(Player player) {
        return player.getCapability(TOUGH).orElse(null);
    }

    @Nullable public static CombatAbility swift(Player player) {
        return player.getCapability(SWIFT).orElse(null);
    }

    @Nullable public static CombatAbility resist(Player player) {
        return player.getCapability(RESIST).orElse(null);
    }

    @Nullable public static CombatAbility breathe(Player player) {
        return player.getCapability(BREATHE).orElse(null);
    }

    @Nullable public static CombatAbility sense(Player player) {
        return player.getCapability(SENSE).orElse(null);
    }

    @Nullable public static CombatAbility sate(Player player) {
        return player.getCapability(SATE).orElse(null);
    }

    @Nullable public static CombatAbility scavenge(Player player) {
        return player.getCapability(SCAVENGE).orElse(null);
    }

    @Nullable public static CombatAbility ward(Player player) {
        return player.getCapability(WARD).orElse(null);
    }

    @Nullable public static CombatAbility vigor(Player player) {
        return player.getCapability(VIGOR).orElse(null);
    }

    @Nullable public static CombatAbility gather(Player player) {
        return player.getCapability(GATHER).orElse(null);
    }

    @Nullable public static CombatAbility siphon(Player player) {
        return player.getCapability(SIPHON).orElse(null);
    }

    @Nullable public static CombatAbility endure(Player player) {
        return player.getCapability(ENDURE).orElse(null);
    }

    @Nullable public static CombatAbility leap(Player player) {
        return player.getCapability(LEAP).orElse(null);
    }

    @Nullable public static CombatAbility hurl(Player player) {
        return player.getCapability(HURL).orElse(null);
    }

    @Nullable public static CombatAbility nocturne(Player player) {
        return player.getCapability(NOCTURNE).orElse(null);
    }

    @Nullable public static CombatAbility keen(Player player) {
        return player.getCapability(KEEN).orElse(null);
    }

    @Nullable public static CombatAbility momentum(Player player) {
        return player.getCapability(MOMENTUM).orElse(null);
    }

    @Nullable public static CombatAbility rend(Player player) {
        return player.getCapability(REND).orElse(null);
    }

    @Nullable public static CombatAbility corrode(Player player) {
        return player.getCapability(CORRODE).orElse(null);
    }

    @Nullable public static CombatAbility evade(Player player) {
        return player.getCapability(EVADE).orElse(null);
    }

    @Nullable public static CombatAbility combo(Player player) {
        return player.getCapability(COMBO).orElse(null);
    }

    @Nullable public static CombatAbility encore(Player player) {
        return player.getCapability(ENCORE).orElse(null);
    }

    @Nullable public static CombatAbility immovable(Player player) {
        return player.getCapability(IMMOVABLE).orElse(null);
    }

    @Nullable public static CombatAbility pact(Player player) {
        return player.getCapability(PACT).orElse(null);
    }

    @Nullable public static CombatAbility sunder(Player player) {
        return player.getCapability(SUNDER).orElse(null);
    }

    /**
     * DUOCUI and RULES have their own ability types, so these two lookups return those types
     * directly rather than CombatAbility.
     */
    @Nullable public static DuocuiAbility duocui(Player player) {
        return player.getCapability(DUOCUI).orElse(null);
    }

    @Nullable public static RuleAbility rules(Player player) {
        return player.getCapability(RULES).orElse(null);
    }

    /**
     * Each attach call below gets a newly constructed object, so no two players share ability
     * state, and each one starts from its class's constructor defaults until saved data is loaded
     * into it.
     */
    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        // Players are the only entities that get these capabilities. For any other entity the
        // method returns here, and lookups on it come back empty.
        if (!(event.getObject() instanceof Player)) return;
        // The key becomes the path of a canjuanzhi resource location. That location is also the
        // name under which the provider's NBT is stored with the entity, so renaming a key would
        // stop that ability's previously saved data from being matched on load.
        attach(event, DOMAIN, "domain", new DomainAbility());
        attach(event, SUBSTITUTE, "substitute", new SubstituteAbility());
        attach(event, SHIHUN, "shihun", new ShihunAbility());
        attach(event, XUEZHAI, "xuezhai", new XuezhaiAbility());
        attach(event, SHADOW, "shadow", new ShadowAbility());
        attach(event, TIDE, "tide", new TideAbility());
        attach(event, IMMORTAL, "immortal", new ImmortalAbility());
        attach(event, ZHEGUANG, "zheguang", new ZheguangAbility());
        attach(event, CHUJUE, "chujue", new ChujueAbility());
        // Combat abilities are attached the same way as the rest. Because each one is its own
        // subclass, its token resolves to its own Capability, which keeps the providers from
        // answering for each other.
        attach(event, PO, "po", new PoAbility());
        attach(event, GUAN, "guan", new GuanAbility());
        attach(event, JI, "ji", new JiAbility());
        attach(event, SHI, "shi", new ShiAbility());
        attach(event, REWIND, "rewind", new RewindAbility());
        attach(event, SAMSARA, "samsara", new SamsaraAbility());
        attach(event, IRONLAW, "ironlaw", new IronlawAbility());
        attach(event, RESONANCE, "resonance", new ResonanceAbility());
        attach(event, ENCORE, "encore", new EncoreAbility());
        attach(event, KEEN, "keen", new KeenAbility());
        attach(event, GATHER, "gather", new GatherAbility());
        attach(event, TOUGH, "tough", new ToughAbility());
        attach(event, SWIFT, "swift", new SwiftAbility());
        attach(event, RESIST, "resist", new ResistAbility());
        attach(event, BREATHE, "breathe", new BreatheAbility());
        attach(event, SENSE, "sense", new SenseAbility());
        attach(event, SATE, "sate", new SateAbility());
        attach(event, SCAVENGE, "scavenge", new ScavengeAbility());
        attach(event, WARD, "ward", new WardAbility());
        attach(event, VIGOR, "vigor", new VigorAbility());
        attach(event, SIPHON, "siphon", new SiphonAbility());
        attach(event, ENDURE, "endure", new EndureAbility());
        attach(event, LEAP, "leap", new LeapAbility());
        attach(event, HURL, "hurl", new HurlAbility());
        attach(event, NOCTURNE, "nocturne", new NocturneAbility());
        attach(event, MOMENTUM, "momentum", new MomentumAbility());
        attach(event, REND, "rend", new RendAbility());
        attach(event, CORRODE, "corrode", new CorrodeAbility());
        attach(event, EVADE, "evade", new EvadeAbility());
        attach(event, COMBO, "combo", new ComboAbility());
        attach(event, IMMOVABLE, "immovable", new ImmovableAbility());
        attach(event, PACT, "pact", new PactAbility());
        attach(event, SUNDER, "sunder", new SunderAbility());
        attach(event, DUEL, "duel", new DuelAbility());
        attach(event, DEVOUR, "devour", new DevourAbility());
        attach(event, DUOCUI, "duocui", new DuocuiAbility());
        attach(event, RULES, "rules", new RuleAbility());
    }

    /**
     * The bound requires every ability to read and write a CompoundTag. This is what lets Provider
     * save it and lets copy move it between entities.
     */
    private static <T extends INBTSerializable<CompoundTag>> void attach(
        AttachCapabilitiesEvent<Entity> event, Capability<T> cap,
        String key, T instance
    ) {
        // If the entity already answers for this capability, the method returns without adding a
        // second provider for it. The instance passed in is then discarded.
        if (event.getObject().getCapability(cap).isPresent()) return;
        // The namespace is fixed and key supplies the path, so the keys used in onAttach must all
        // differ for each provider to get its own saved entry.
        event.addCapability(new ResourceLocation("canjuanzhi", key), new Provider<>(cap, instance));
    }

    /**
     * Each class is registered by its Class object, and Forge matches this against the type
     * captured by the tokens in the fields above.
     */
    public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
        event.register(DomainAbility.class);
        event.register(SubstituteAbility.class);
        event.register(ShihunAbility.class);
        event.register(XuezhaiAbility.class);
        event.register(ShadowAbility.class);
        event.register(TideAbility.class);
        event.register(ImmortalAbility.class);
        event.register(ZheguangAbility.class);
        event.register(RuleAbility.class);
    }

    /**
     * Fires when a player entity is replaced by a new one, for example on respawn. By then Forge
     * has already invalidated the original's caps, which is why they are revived before anything
     * is read.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original entity is only read here. Its instances are never handed to the new player;
        // the new player keeps its own objects and receives their contents.
        Player old = event.getOriginal();
        // 复制前先恢复旧实体的 caps
        old.reviveCaps();
        // Without the revive above, old.getCapability would come back empty for every entry, and
        // each copy would return early, leaving the new player with default state. The order of
        // these calls does not matter, because each one touches only its own capability.
        copy(old, event.getEntity(), DOMAIN);
        copy(old, event.getEntity(), SUBSTITUTE);
        copy(old, event.getEntity(), SHIHUN);
        copy(old, event.getEntity(), XUEZHAI);
        copy(old, event.getEntity(), SHADOW);
        copy(old, event.getEntity(), TIDE);
        copy(old, event.getEntity(), IMMORTAL);
        copy(old, event.getEntity(), ZHEGUANG);
        copy(old, event.getEntity(), CHUJUE);
        copy(old, event.getEntity(), PO);
        copy(old, event.getEntity(), GUAN);
        copy(old, event.getEntity(), JI);
        copy(old, event.getEntity(), SHI);
        copy(old, event.getEntity(), REWIND);
        copy(old, event.getEntity(), SAMSARA);
        copy(old, event.getEntity(), IRONLAW);
        copy(old, event.getEntity(), RESONANCE);
        copy(old, event.getEntity(), ENCORE);
        copy(old, event.getEntity(), KEEN);
        copy(old, event.getEntity(), GATHER);
        copy(old, event.getEntity(), TOUGH);
        copy(old, event.getEntity(), SWIFT);
        copy(old, event.getEntity(), RESIST);
        copy(old, event.getEntity(), BREATHE);
        copy(old, event.getEntity(), SENSE);
        copy(old, event.getEntity(), SATE);
        copy(old, event.getEntity(), SCAVENGE);
        copy(old, event.getEntity(), WARD);
        copy(old, event.getEntity(), VIGOR);
        copy(old, event.getEntity(), SIPHON);
        copy(old, event.getEntity(), ENDURE);
        copy(old, event.getEntity(), LEAP);
        copy(old, event.getEntity(), HURL);
        copy(old, event.getEntity(), NOCTURNE);
        copy(old, event.getEntity(), MOMENTUM);
        copy(old, event.getEntity(), REND);
        copy(old, event.getEntity(), CORRODE);
        copy(old, event.getEntity(), EVADE);
        copy(old, event.getEntity(), COMBO);
        copy(old, event.getEntity(), IMMOVABLE);
        copy(old, event.getEntity(), PACT);
        copy(old, event.getEntity(), SUNDER);
        copy(old, event.getEntity(), DUEL);
        copy(old, event.getEntity(), DEVOUR);
        copy(old, event.getEntity(), DUOCUI);
        copy(old, event.getEntity(), RULES);
        // 复制完成后重新使旧实体的 caps 失效
        old.invalidateCaps();
    }

    /**
     * Copies by value through NBT rather than sharing the object. Anything that the ability's
     * serializeNBT does not write stays at the new instance's defaults, and the old and new
     * instances stay independent afterwards.
     */
    private static <T extends INBTSerializable<CompoundTag>> void copy(
        Player old, Player now, Capability<T> cap
    ) {
        // orElse(null) is used so that a missing capability on either entity becomes a null check
        // instead of an exception.
        T oldInst = old.getCapability(cap).orElse(null);
        T newInst = now.getCapability(cap).orElse(null);
        // If either side lacks the capability, for instance an old entity whose caps were not
        // revived, the method does nothing and reports no error.
        if (oldInst == null || newInst == null) return;
        // The tag from the old instance goes straight into the new one. The new instance's
        // deserializeNBT therefore sees exactly what it would see when loading a saved player.
        newInst.deserializeNBT(oldInst.serializeNBT());
    }

    /**
     * Binds one ability instance to one capability and also serves as that instance's save hook. A
     * separate Provider is created for every ability on every player.
     */
    private static class Provider<T extends INBTSerializable<CompoundTag>>
            implements ICapabilitySerializable<CompoundTag> {

        /**
         * The one capability this provider answers for. Requests are matched against this object
         * by identity.
         */
        private final Capability<T> capability;
        /**
         * The ability state itself, owned by this provider for the life of the entity. Both
         * lookups and saving go through this single object.
         */
        private final T instance;
        /**
         * Built once in the constructor and returned on every matching request, so callers that
         * hold the LazyOptional and callers that look it up again both reach the same instance.
         */
        private final LazyOptional<T> holder;

        Provider(Capability<T> capability, T instance) {
            this.capability = capability;
            this.instance = instance;
            // The supplier always returns the same field, so resolving the optional never creates
            // a new ability.
            this.holder = LazyOptional.of(() -> this.instance);
        }

        @Override
        public <U> LazyOptional<U> getCapability(Capability<U> cap, @Nullable Direction side) {
            // Compared by identity, because there is one Capability object per type. Asking this
            // provider for any other capability, for example asking the DOMAIN provider for TIDE,
            // returns empty, and the cast is reached only when the types match. The side argument
            // is ignored.
            return cap == capability ? holder.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            // Delegates entirely to the ability, so whatever it writes is stored with the player
            // under this provider's key.
            return instance.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            // Gives the saved tag to the ability unchanged when the player is loaded. Any
            // defaulting for missing entries depends on the ability's own deserializeNBT.
            instance.deserializeNBT(nbt);
        }
    }
}
