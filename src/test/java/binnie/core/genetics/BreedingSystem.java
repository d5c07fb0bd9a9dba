// A Binnie Core breeding system whose calculateArrays makes none of the allele calls that the
// Binnie Core patch looks for.
package binnie.core.genetics;

/**
 * TransformersTest loads this to check that a failed patch is logged, not fatal.
 */
public class BreedingSystem {
	public int calculateArrays() {
		return 0;
	}
}
