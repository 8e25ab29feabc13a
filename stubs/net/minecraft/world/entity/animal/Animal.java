// Stand-in for Minecraft's Animal: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Animal extends Mob {
    private int age;  // below 0: a baby growing up; above 0: breeding cooldown

    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public int m_146764_() { return age; }           // getAge
    /**
     * Unlike Minecraft, nothing here reacts when age crosses zero, from baby to adult or back.
     */
    public void m_146762_(int age) { this.age = age; } // setAge

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128405_("Age", age);
        return tag;
    }
    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        age = tag.m_128451_("Age");
    }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}
