// Stands in for Extra Bees' bee mutation, written against Forestry 3's bee mutation. Its getChance
// reads the housing with Forestry 3's coordinate getters and keeps the chance code at lines 436 to
// 444, where the Extra Bees patch replaces it with Forestry 4's modifiers.
package binnie.extrabees.genetics;

import forestry.api.apiculture.IAlleleBeeSpecies;
import forestry.api.apiculture.IBeeGenome;
import forestry.api.apiculture.IBeeHousing;
import forestry.api.apiculture.IBeeMutation;
import forestry.api.genetics.IAllele;
import forestry.api.genetics.IGenome;

import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeGenBase;

public class ExtraBeeMutation implements IBeeMutation {
	private final IAlleleBeeSpecies species0;
	private final IAlleleBeeSpecies species1;
	private final int chance;

	public ExtraBeeMutation(IAlleleBeeSpecies species0, IAlleleBeeSpecies species1, int chance) {
		this.species0 = species0;
		this.species1 = species1;
		this.chance = chance;
	}

	@Override
	public IAllele getAllele0() {
		return species0;
	}

	@Override
	public IAllele getAllele1() {
		return species1;
	}

	@Override
	public float getChance(IBeeHousing housing, IAllele allele0, IAllele allele1, IGenome genome0, IGenome genome1) {
		// Where the mutation would happen, which a mutation with requirements checks
		World world = housing.getWorld();
		int x = housing.getXCoord();
		int y = housing.getYCoord();
		int z = housing.getZCoord();
		BiomeGenBase biome = housing.getBiome();







































































































































































































































































































































































































		float processedChance = 0F;
		processedChance = chance * housing.getMutationModifier((IBeeGenome) genome0, (IBeeGenome) genome1, 1F);
		if (processedChance <= 0F)
			return 0F;
		if (species0.getUID().equals(allele0.getUID()) && species1.getUID().equals(allele1.getUID()))
			return processedChance;
		if (species1.getUID().equals(allele0.getUID()) && species0.getUID().equals(allele1.getUID()))
			return processedChance;
		return 0F;
	}
}
