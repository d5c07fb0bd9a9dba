// Stands in for Extra Trees' tree mutation, written against Forestry 3's tree mutation.
package binnie.extratrees.genetics;

import forestry.api.genetics.IAllele;
import forestry.api.genetics.IGenome;

import net.minecraft.world.World;

public class ExtraTreeMutation {
	private final IAllele allele0;
	private final IAllele allele1;
	private final float chance;

	public ExtraTreeMutation(IAllele allele0, IAllele allele1, float chance) {
		this.allele0 = allele0;
		this.allele1 = allele1;
		this.chance = chance;
	}

	public IAllele getAllele0() {
		return allele0;
	}

	public IAllele getAllele1() {
		return allele1;
	}

	public float getChance(World world, int x, int y, int z, IAllele allele0, IAllele allele1, IGenome genome0, IGenome genome1) {
		return chance;
	}
}
