// Stands in for Forestry 3's genome, which the tree mutations of stubs/binnie take.
package forestry.api.genetics;

public interface IGenome {
}
