// Stands in for Forestry's allele, known by its uid.
package forestry.api.genetics;

public interface IAllele {
	String getUID();
}
