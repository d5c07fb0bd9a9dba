// Stands in for Genetics' analyst page of mutations, which reads a mutation's parents.
package binnie.genetics.gui;

import forestry.api.genetics.IAllele;
import forestry.api.genetics.IMutation;

public class AnalystPageMutations {
	/** The chance given when the species is one of the mutation's parents, else none. */
	public float getSpecificChance(IMutation mutation, IAllele species, float chance) {
		return mutation.getAllele0() == species || mutation.getAllele1() == species ? chance : 0F;
	}
}
