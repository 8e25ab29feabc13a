// Stand-in for Minecraft's EntityType: only what the canjuanzhi mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Describes each known entity type (its id, size, XP, base and missing attributes and factory) and
 * registers it in ForgeRegistries.ENTITY_TYPES as it is built.
 */
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // The vanilla types the stand-in knows (the host spawns them by id).
    public static final EntityType<Player> PLAYER = new EntityType<Player>("player", "Player", null, 0.6F, 1.8F, 0)
            .base(Attributes.f_22281_, 1.0).base(Attributes.f_22279_, 0.1)
            .lacks(Attributes.f_22277_).lacks(Attributes.f_22288_);  // a 1.20.1 player has no follow range or jump strength
    /**
     * Zombies and skeletons are made as plain Monster, and cows and pigs as plain Animal, not as
     * Minecraft's own entity classes.
     */
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", "Zombie", Monster::new, 0.6F, 1.95F, 5)
            .base(Attributes.f_22281_, 3.0).base(Attributes.f_22279_, 0.23).base(Attributes.f_22284_, 2.0)
            .base(Attributes.f_22277_, 35.0);
    public static final EntityType<Monster> SKELETON = new EntityType<>("skeleton", "Skeleton", Monster::new, 0.6F, 1.99F, 5)
            .base(Attributes.f_22279_, 0.25);
    public static final EntityType<Animal> COW = new EntityType<>("cow", "Cow", Animal::new, 0.9F, 1.4F, 2)
            .base(Attributes.f_22276_, 10.0).base(Attributes.f_22279_, 0.2);
    public static final EntityType<Animal> PIG = new EntityType<>("pig", "Pig", Animal::new, 0.9F, 0.9F, 2)
            .base(Attributes.f_22276_, 10.0).base(Attributes.f_22279_, 0.25);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", "Item", ItemEntity::new, 0.25F, 0.25F, 0);
    public static final EntityType<Projectile> ARROW = new EntityType<>("arrow", "Arrow", Projectile::new, 0.5F, 0.5F, 0);

    private final ResourceLocation id;
    private final String name;
    @Nullable private final EntityFactory<T> factory;
    private final float width, height;
    private final int experience;
    private final Map<Attribute, Double> baseAttributes = new LinkedHashMap<>();
    private final Set<Attribute> lacking = new HashSet<>();

    public EntityType(String path, String name, @Nullable EntityFactory<T> factory, float width, float height, int experience) {
        this.id = new ResourceLocation("minecraft", path);
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.experience = experience;
        ForgeRegistries.ENTITY_TYPES.register(id, this);
    }

    // a base attribute value differing from the attribute's default
    private EntityType<T> base(Attribute attribute, double value) {
        baseAttributes.put(attribute, value);
        return this;
    }

    // an attribute this type's entities don't have (getAttribute answers null)
    private EntityType<T> lacks(Attribute attribute) {
        lacking.add(attribute);
        return this;
    }

    public ResourceLocation id() { return id; }
    public float width() { return width; }
    public float height() { return height; }
    /**
     * False for every type here, while Minecraft marks types such as the blaze fire immune.
     */
    public boolean fireImmune() { return false; }
    public int experience() { return experience; }              // XP a kill by a player drops
    @Nullable public Double baseValue(Attribute attribute) { return baseAttributes.get(attribute); }
    public boolean has(Attribute attribute) { return !lacking.contains(attribute); }

    /**
     * A literal English name, where Minecraft gives a translatable entity.minecraft.<path> text.
     */
    public Component getDescription() { return Component.m_237113_(name); }

    @Nullable public T m_20615_(Level level) {                 // create
        return factory == null ? null : factory.create(this, level);
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {       // is(tag)
        return ForgeRegistries.ENTITY_TYPES.isIn(tag, this);
    }

    // loadEntityRecursive: makes the entity named by "id" and loads the tag into it
    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> then) {
        ResourceLocation typeId = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = typeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) return null;
        e.m_20258_(tag);
        return then.apply(e);
    }

    @Override public String toString() { return id.toString(); }
}
