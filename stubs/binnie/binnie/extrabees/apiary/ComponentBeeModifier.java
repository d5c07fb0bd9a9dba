// Stands in for Extra Bees' bee modifier component, with Forestry 3's bee listener methods.
package binnie.extrabees.apiary;

import forestry.api.genetics.IIndividual;

public class ComponentBeeModifier {
	public void onQueenDeath(IIndividual queen) {
	}

	public boolean onPollenRetrieved(IIndividual queen, IIndividual pollen, boolean isHandled) {
		return false;
	}
}
