// Stand-in for Minecraft's Entity: only what the canjuanzhi mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds an entity's identity, position, motion, flags, fire and freeze counters and Forge
 * capabilities, and moves and burns it each tick().
 */
public class Entity implements ICapabilityProvider {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private boolean removed;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    protected boolean onGround;
    private boolean glowing, silent, noGravity, invulnerable, shiftKeyDown;
    private int remainingFireTicks, ticksFrozen;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private final List<ICapabilityProvider> capabilities = new ArrayList<>();
    private boolean capsValid = true;
    protected final RandomSource random = RandomSource.m_216327_();

    public int f_19797_;        // tickCount
    public float f_19789_;      // fallDistance
    public boolean f_19864_;    // hurtMarked: motion changed, send to client
    public boolean f_19862_;    // horizontalCollision (set by the tick's move)
    public boolean f_146808_;   // wasInPowderSnow

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    // Forge: every new entity asks the mods for capabilities.
    private void gatherCapabilities() {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.addAll(event.getCapabilities().values());
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }            // getType
    public int getId() { return id; }
    public UUID m_20148_() { return uuid; }                    // getUUID
    public String m_6302_() { return uuid.toString(); }        // getScoreboardName
    /**
     * Always the type's name, unlike Minecraft, where a custom name takes its place.
     */
    public Component m_7755_() { return type.getDescription(); } // getName
    /**
     * Only the plain name here; Minecraft also applies team formatting and a hover event.
     */
    public Component m_5446_() { return m_7755_(); }           // getDisplayName
    public Set<String> m_19880_() { return tags; }             // getTags
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); } // addTag

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- level ----
    public Level m_9236_() { return level; }                   // level
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() {             // getServer
        return level instanceof ServerLevel ? ServerLifecycleHooks.getCurrentServer() : null;
    }
    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources
    public RandomSource m_217043_() { return random; }         // getRandom

    public boolean m_213877_() { return removed; }             // isRemoved
    public boolean m_6084_() { return !removed; }              // isAlive
    public void m_146870_() {                                  // discard
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
        invalidateCaps();
    }

    // ---- position, rotation, motion ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight(); }       // getEyeY
    protected float eyeHeight() { return type.height() * 0.85F; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }        // position
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); } // blockPosition
    public float m_20206_() { return type.height(); }           // getBbHeight
    public AABB m_20191_() {                                    // getBoundingBox
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }
    public float m_146908_() { return yRot; }                  // getYRot
    public float m_146909_() { return xRot; }                  // getXRot

    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        onGround = level != null && solidAt(x, y - 0.01, z) && y - Math.floor(y) < 0.01;
    }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); } // teleportTo
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    // getLookAngle / getViewVector: unit vector from yaw and pitch
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20184_() { return motion; }                  // getDeltaMovement
    public void m_20256_(Vec3 motion) { this.motion = motion; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) {         // push
        m_20256_(motion.m_82549_(new Vec3(x, y, z)));
        // This stub sets hurtMarked, whereas Minecraft's push sets hasImpulse instead.
        f_19864_ = true;
    }

    public double m_20275_(double px, double py, double pz) {  // distanceToSqr
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 p) { return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); } // distanceTo

    // ---- flags ----
    public boolean m_20096_() { return onGround; }             // onGround
    public boolean m_6144_() { return shiftKeyDown; }          // isShiftKeyDown
    public void setShiftKeyDown(boolean sneaking) { shiftKeyDown = sneaking; }
    public boolean m_20159_() { return false; }                // isPassenger: the stand-in has no vehicles
    public void m_146915_(boolean glowing) { this.glowing = glowing; } // setGlowingTag
    public boolean isGlowing() { return glowing; }
    public boolean m_20067_() { return silent; }               // isSilent
    public void m_20225_(boolean silent) { this.silent = silent; } // setSilent
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; } // setNoGravity
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; } // setInvulnerable
    public boolean isInvulnerable() { return invulnerable; }

    public boolean m_20069_() { return inFluid(true); }         // isInWater
    public boolean m_20077_() { return inFluid(false); }        // isInLava
    private boolean inFluid(boolean water) {
        if (level == null) return false;
        return level.m_6425_(m_20183_()).m_205070_(water ? FluidTags.f_13131_ : FluidTags.f_13132_);
    }
    public boolean m_5830_() {                                   // isInWall: eyes inside a solid block
        if (level == null) return false;
        BlockPos eyes = BlockPos.m_274561_(x, m_20188_(), z);
        return level.m_8055_(eyes).m_60804_(level, eyes);
    }
    private boolean solidAt(double px, double py, double pz) {
        BlockPos p = BlockPos.m_274561_(px, py, pz);
        return level.m_8055_(p).m_60804_(level, p);
    }

    // ---- fire and freezing ----
    public boolean m_5825_() { return type.fireImmune(); }     // fireImmune
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); } // isOnFire
    public int m_20094_() { return remainingFireTicks; }        // getRemainingFireTicks
    public void m_7311_(int ticks) { remainingFireTicks = ticks; } // setRemainingFireTicks
    /**
     * Takes seconds × 20 as it is, unlike Minecraft, which first lowers it for a living entity by
     * its Fire Protection enchantment.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); } // setSecondsOnFire
    public void m_20095_() { remainingFireTicks = 0; }          // clearFire
    public int m_146888_() { return ticksFrozen; }              // getTicksFrozen
    public void m_146917_(int ticks) { ticksFrozen = ticks; }   // setTicksFrozen
    public void m_183634_() { f_19789_ = 0; }                   // resetFallDistance

    // ---- saving (what the stand-in keeps) ----
    public CompoundTag m_20240_(CompoundTag tag) {              // saveWithoutId
        // Only UUID and ForgeData are written here, unlike Minecraft, which also saves position,
        // motion, rotation, tags, fire and more; m_20258_ restores just the same two.
        tag.m_128362_("UUID", uuid);
        if (persistentData != null && !persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }
    public void m_20258_(CompoundTag tag) {                     // load
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
    }

    // ---- capabilities (Forge) ----
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public void invalidateCaps() { capsValid = false; }
    public void reviveCaps() { capsValid = true; }

    // ---- ticking: the host calls tick() once per server tick ----
    public void tick() {
        f_19797_++;
        if (level != null) {                // powder snow freezes, elsewhere it thaws
            f_146808_ = level.m_8055_(m_20183_()).m_60713_(Blocks.f_152499_);
            ticksFrozen = f_146808_ ? Math.min(140, ticksFrozen + 1) : Math.max(0, ticksFrozen - 2);
        }
        if (remainingFireTicks > 0) {
            if (m_20069_()) remainingFireTicks = 0;
            else { remainingFireTicks--; if (remainingFireTicks % 20 == 0) burn(); }
        }
        move();
    }

    // burning damage each second: living entities override
    protected void burn() {}

    // moves by motion with plain gravity, friction and block collision; lands on solid blocks
    protected void move() {
        // Collision here tests single block positions at the feet and head, not the whole bounding
        // box as Minecraft does, and there is no stepping up onto blocks.
        if (level == null || removed) return;
        boolean wasOnGround = onGround;
        double nx = x + motion.f_82479_, ny = y + motion.f_82480_, nz = z + motion.f_82481_;
        f_19862_ = solidAt(nx, y + 0.01, nz);
        if (f_19862_) { nx = x; nz = z; }
        if (motion.f_82480_ < 0) {           // land on the first solid block on the way down
            for (double by = Math.floor(y - 0.01); by >= Math.floor(ny); by--) {
                if (solidAt(nx, by, nz)) { ny = by + 1; break; }
            }
        }
        else if (motion.f_82480_ > 0 && solidAt(nx, ny + type.height(), nz)) ny = y;
        if (motion.f_82480_ < 0 && !wasOnGround) f_19789_ += (float) (y - ny);
        setPos(nx, ny, nz);

        double mx = motion.f_82479_, my = motion.f_82480_, mz = motion.f_82481_;
        boolean water = m_20069_();
        if (water) { my = my * 0.8 - (noGravity ? 0 : 0.02); mx *= 0.8; mz *= 0.8; f_19789_ = 0; }
        else if (onGround) { if (my < 0) my = 0; mx *= 0.6; mz *= 0.6; }
        else { if (!noGravity) my -= 0.08; my *= 0.98; mx *= 0.91; mz *= 0.91; }
        motion = new Vec3(mx, my, mz);
        if (onGround && !wasOnGround && f_19789_ > 0) { float fell = f_19789_; f_19789_ = 0; land(fell); }
    }

    // landing after a fall of that many blocks (the tick calls it; the host may too): living entities override
    public void land(float fallDistance) {}
}
