// Stands in for Extra Trees' tree species, each with its log type, or none.
package binnie.extratrees.genetics;

import binnie.extratrees.block.ILogType;

import forestry.api.arboriculture.IAlleleTreeSpecies;

public abstract class ExtraTreeSpecies implements IAlleleTreeSpecies {
	private final ILogType log;

	protected ExtraTreeSpecies(ILogType log) {
		this.log = log;
	}

	public ILogType getLog() {
		return log;
	}
}
