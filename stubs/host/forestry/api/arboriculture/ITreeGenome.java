// Stands in for Forestry's tree genome.
package forestry.api.arboriculture;

public interface ITreeGenome {
	IAlleleTreeSpecies getPrimary();
}
