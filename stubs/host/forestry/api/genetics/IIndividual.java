// Stands in for Forestry's individual.
package forestry.api.genetics;

public interface IIndividual {
}
