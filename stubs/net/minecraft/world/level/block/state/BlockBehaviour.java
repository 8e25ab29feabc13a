// Stand-in for Minecraft's BlockBehaviour: only what the canjuanzhi mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.material.MapColor;

public class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        MapColor mapColor;
        /**
         * Map colour, destroy time and explosion resistance are only stored and never read in this
         * stub, while in Minecraft they set the map colour, mining time and blast resistance.
         */
        float destroyTime, explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean hasCollision = true, canOcclude = true, noLootTable, isAir, randomTicks;

        public static Properties m_284310_() { return new Properties(); }                  // of
        public Properties m_284180_(MapColor color) { mapColor = color; return this; }      // mapColor
        public Properties m_60913_(float destroy, float resistance) {                       // strength
            destroyTime = destroy;
            explosionResistance = resistance;
            return this;
        }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; } // lightLevel
        public Properties m_60955_() { canOcclude = false; return this; }                  // noOcclusion
        public Properties m_222994_() { noLootTable = true; return this; }                 // noLootTable

        // the stand-in's own vanilla blocks
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties air() { isAir = true; return noCollision(); }
        public Properties randomTicks() { randomTicks = true; return this; }

        public boolean isAir() { return isAir; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isRandomlyTicking() { return randomTicks; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
    }
}
