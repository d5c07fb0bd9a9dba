// Stands in for Forestry 4's tree species allele, which gives its tree generator.
package forestry.api.arboriculture;

import forestry.api.genetics.IAlleleSpecies;

public interface IAlleleTreeSpecies extends IAlleleSpecies {
	ITreeGenerator getGenerator();
}
