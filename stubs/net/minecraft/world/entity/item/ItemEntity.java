// Stand-in for Minecraft's ItemEntity: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike Minecraft, this constructor gives the item no random starting motion, and the item
     * never despawns with age.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() { return item; }               // getItem
    public boolean m_32063_() { return pickupDelay > 0; }      // hasPickUpDelay
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !item.m_41619_(); }

    // counts the pickup delay down; a living player touching it picks it up
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) { pickupDelay--; return; }
        if (m_213877_() || m_9236_() == null) return;
        for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(1.0), Player::m_6084_)) {
            player.m_150109_().m_36054_(item);
            if (item.m_41619_()) { m_146870_(); return; }
        }
    }
}
