// Stands in for Forestry 3's bee housing, whose coordinates were getters of its own and which was
// a bee modifier itself.
package forestry.api.apiculture;

import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

public interface IBeeHousing extends IBeeModifier {
	World getWorld();

	int getXCoord();

	int getYCoord();

	int getZCoord();

	BiomeGenBase getBiome();
}
