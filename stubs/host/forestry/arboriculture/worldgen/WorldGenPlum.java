// Stands in for Forestry's plum tree generator, which the Extra Trees patch gives the plum species.
package forestry.arboriculture.worldgen;

import forestry.api.world.ITreeGenData;

import net.minecraft.world.gen.feature.WorldGenerator;

public class WorldGenPlum extends WorldGenerator {
	/**
	 * Keeps no tree; Forestry's generator stores it.
	 */
	public WorldGenPlum(ITreeGenData tree) {
	}
}
