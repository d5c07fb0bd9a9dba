// Stands in for Forestry 3's tree species allele, which gave the classes of its tree generators;
// the Binnie classes in stubs/binnie are compiled against it, and only Forestry 4's is there at
// run time.
package forestry.api.arboriculture;

import forestry.api.genetics.IAlleleSpecies;

import net.minecraft.world.gen.feature.WorldGenerator;

public interface IAlleleTreeSpecies extends IAlleleSpecies {
	Class<? extends WorldGenerator>[] getGeneratorClasses();
}
