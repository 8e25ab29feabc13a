// Stand-in for Minecraft's ItemLike: only what the canjuanzhi mod calls.
package net.minecraft.world.level;

public interface ItemLike {
    // asItem
    net.minecraft.world.item.Item m_5456_();
}
