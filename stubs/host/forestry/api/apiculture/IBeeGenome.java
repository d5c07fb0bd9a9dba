// Stands in for Forestry 4's bee genome.
package forestry.api.apiculture;

import forestry.api.genetics.IGenome;

public interface IBeeGenome extends IGenome {
}
