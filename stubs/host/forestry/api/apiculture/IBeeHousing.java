// Stands in for Forestry 4's bee housing: its world, biome and place, and the bee modifiers in it.
package forestry.api.apiculture;

import net.minecraft.util.ChunkCoordinates;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

public interface IBeeHousing {
	World getWorld();

	BiomeGenBase getBiome();

	ChunkCoordinates getCoordinates();

	Iterable<IBeeModifier> getBeeModifiers();
}
