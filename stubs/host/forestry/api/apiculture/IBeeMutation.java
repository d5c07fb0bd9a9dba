// Stands in for Forestry 4's bee mutation, whose chance takes bee species and bee genomes.
package forestry.api.apiculture;

import forestry.api.genetics.IMutation;

public interface IBeeMutation extends IMutation {
	float getChance(IBeeHousing housing, IAlleleBeeSpecies allele0, IAlleleBeeSpecies allele1, IBeeGenome genome0, IBeeGenome genome1);
}
