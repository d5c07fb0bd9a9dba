// Stands in for Forestry's species allele.
package forestry.api.genetics;

public interface IAlleleSpecies extends IAllele {
	String getName();
}
