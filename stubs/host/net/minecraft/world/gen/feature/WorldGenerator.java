// Stands in for Minecraft's world feature generator.
package net.minecraft.world.gen.feature;

/**
 * Minecraft's declares an abstract generate; this has none.
 */
public abstract class WorldGenerator {
}
