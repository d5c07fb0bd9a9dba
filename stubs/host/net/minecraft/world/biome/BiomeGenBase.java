// Stands in for Minecraft's biome.
package net.minecraft.world.biome;

public class BiomeGenBase {
}
