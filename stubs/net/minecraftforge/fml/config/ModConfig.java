// Stand-in for Forge's ModConfig: only what the canjuanzhi mod calls.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
