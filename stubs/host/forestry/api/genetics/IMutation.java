// Stands in for Forestry 4's mutation, whose parents are species alleles.
package forestry.api.genetics;

public interface IMutation {
	IAlleleSpecies getAllele0();

	IAlleleSpecies getAllele1();
}
