// Stands in for Forestry's allele.
package forestry.api.genetics;

public interface IAllele {
}
