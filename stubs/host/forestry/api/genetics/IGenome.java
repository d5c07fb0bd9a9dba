// Stands in for Forestry 4's genome.
package forestry.api.genetics;

public interface IGenome {
}
