// Stand-in for Minecraft's Enemy: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
