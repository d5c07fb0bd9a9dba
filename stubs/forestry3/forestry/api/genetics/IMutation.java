// Stands in for Forestry 3's mutation, whose parents were plain alleles; the Binnie classes in
// stubs/binnie are compiled against it, and only Forestry 4's is there at run time.
package forestry.api.genetics;

public interface IMutation {
	IAllele getAllele0();

	IAllele getAllele1();
}
