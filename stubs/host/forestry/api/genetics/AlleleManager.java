// Stands in for Forestry's allele manager, which holds the allele registry that Forestry sets at
// start-up.
package forestry.api.genetics;

public class AlleleManager {
	public static IAlleleRegistry alleleRegistry;
}
