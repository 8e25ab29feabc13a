// Stand-in for Forge's Mod: only what the canjuanzhi mod calls.
package net.minecraftforge.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
    String value() default "";
}
