// Stands in for Forestry's tree of a genome.
package forestry.arboriculture.genetics;

import forestry.api.arboriculture.ITree;
import forestry.api.arboriculture.ITreeGenome;

public class Tree implements ITree {
	private final ITreeGenome genome;

	public Tree(ITreeGenome genome) {
		this.genome = genome;
	}

	@Override
	public ITreeGenome getGenome() {
		return genome;
	}
}
