// Stands in for Extra Trees' wood registry: the plank types that the mods' modules add to it.
package binnie.extratrees.block;

import java.util.ArrayList;
import java.util.Collection;

public class WoodManager {
	private static final Collection<IPlankType> plankTypes = new ArrayList<IPlankType>();

	public static Collection<IPlankType> getAllPlankTypes() {
		return plankTypes;
	}
}
