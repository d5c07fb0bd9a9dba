// Stands in for Binnie Core's genetics manager, which gives Forestry's bee root.
package binnie.core.genetics;

import forestry.api.apiculture.BeeManager;
import forestry.api.apiculture.IBeeRoot;

public class ManagerGenetics {
	public IBeeRoot getBeeRoot() {
		return BeeManager.beeRoot;
	}
}
