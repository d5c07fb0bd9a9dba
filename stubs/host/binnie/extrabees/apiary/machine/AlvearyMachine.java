// Stands in for Extra Bees' alveary machines, whose package the alveary tile is built from.
package binnie.extrabees.apiary.machine;

import binnie.core.machines.MachinePackage;

public class AlvearyMachine {
	public static class AlvearyPackage extends MachinePackage {
	}
}
