// Stand-in for Minecraft's Fluids: only what the canjuanzhi mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");

    private static Fluid register(String path) {
        return BuiltInRegistries.FLUID.register(new ResourceLocation("minecraft", path), new Fluid());
    }
}
