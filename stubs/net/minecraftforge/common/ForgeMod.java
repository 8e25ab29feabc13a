// Stand-in for Forge's ForgeMod: only what the canjuanzhi mod calls.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class ForgeMod {
    private static final Attribute BLOCK_REACH_ATTR = new Attribute("forge:block_reach", 4.5, 0.0, 1024.0);
    private static final Attribute ENTITY_REACH_ATTR = new Attribute("forge:entity_reach", 3.0, 0.0, 1024.0);
    private static final Attribute STEP_HEIGHT_ATTR = new Attribute("forge:step_height_addition", 0.0, -512.0, 512.0);

    /**
     * Unlike Forge's registry objects, each supplier here returns one fixed instance.
     */
    public static final Supplier<Attribute> BLOCK_REACH = () -> BLOCK_REACH_ATTR;
    public static final Supplier<Attribute> ENTITY_REACH = () -> ENTITY_REACH_ATTR;
    public static final Supplier<Attribute> STEP_HEIGHT_ADDITION = () -> STEP_HEIGHT_ATTR;
}
