// Stand-in for Minecraft's Player: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private boolean creative;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; }          // getGameProfile
    public Inventory m_150109_() { return inventory; }         // getInventory
    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    @Override public String m_6302_() { return profile.getName(); }
    @Override protected float eyeHeight() { return 1.62F; }

    public boolean m_7500_() { return creative; }              // isCreative
    public void setCreative(boolean creative) { this.creative = creative; }
    /**
     * Creative mode here blocks every damage source, but in Minecraft a creative player still
     * takes damage that bypasses invulnerability, such as the void.
     */
    @Override protected boolean isInvulnerableTo(DamageSource source) { return creative || super.isInvulnerableTo(source); }

    @Override public ItemStack m_21205_() { return inventory.getSelected(); }
    @Override public ItemStack m_21206_() { return inventory.offhand.get(0); }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.armor; }

    // drop: throws the stack from the eyes as an item entity (2 s before anyone picks it up)
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored in this stub, while Minecraft records the thrower on the
        // item entity when it is true.
        if (stack.m_41619_() || m_9236_() == null) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack.m_41777_());
        item.setPickUpDelay(40);
        item.m_20256_(m_20154_().m_82490_(0.3));
        stack.m_41774_(stack.m_41613_());
        m_9236_().m_7967_(item);
        return item;
    }

    // melee hit for the host's `attack`: a player attack source with that damage
    public boolean attack(Entity target, float damage) {
        return target instanceof LivingEntity living && living.m_6469_(m_269291_().m_269075_(this), damage);
    }
}
