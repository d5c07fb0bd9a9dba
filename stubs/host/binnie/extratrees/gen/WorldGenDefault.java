// Stands in for Extra Trees' default tree generator.
package binnie.extratrees.gen;

import forestry.api.arboriculture.ITree;

import net.minecraft.world.gen.feature.WorldGenerator;

public class WorldGenDefault extends WorldGenerator {
	public WorldGenDefault(ITree tree) {
	}
}
