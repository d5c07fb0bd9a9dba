// Stands in for Forestry's lemon tree generator, which the Extra Trees patch gives the lemon species.
package forestry.arboriculture.worldgen;

import forestry.api.world.ITreeGenData;

import net.minecraft.world.gen.feature.WorldGenerator;

public class WorldGenLemon extends WorldGenerator {
	/**
	 * Keeps no tree; Forestry's generator stores it.
	 */
	public WorldGenLemon(ITreeGenData tree) {
	}
}
