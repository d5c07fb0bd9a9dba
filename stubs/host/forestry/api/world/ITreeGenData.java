// Stands in for Forestry's data of a tree to generate.
package forestry.api.world;

import forestry.api.arboriculture.ITreeGenome;

public interface ITreeGenData {
	ITreeGenome getGenome();
}
