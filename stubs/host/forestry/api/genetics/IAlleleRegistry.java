// Stands in for Forestry's allele registry, which finds an allele by its uid.
package forestry.api.genetics;

public interface IAlleleRegistry {
	IAllele getAllele(String uid);
}
