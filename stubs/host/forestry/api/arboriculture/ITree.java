// Stands in for Forestry's tree.
package forestry.api.arboriculture;

import forestry.api.world.ITreeGenData;

public interface ITree extends ITreeGenData {
}
