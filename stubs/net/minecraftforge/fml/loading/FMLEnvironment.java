// Stand-in for Forge's FMLEnvironment: only what the canjuanzhi mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Forge's dist is final, but the host may set it here.
 */
public class FMLEnvironment {
    // Set by the host before the mod is constructed.
    public static Dist dist = Dist.CLIENT;
}
