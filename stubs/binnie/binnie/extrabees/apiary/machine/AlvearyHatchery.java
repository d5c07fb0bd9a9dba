// Stands in for Extra Bees' alveary hatchery, whose frame modifier component the Extra Bees patch
// gives an onUpdate that hatches larvae from Forestry 4's alveary.
package binnie.extrabees.apiary.machine;

public class AlvearyHatchery {
	public static class ComponentFrameModifier {
		public void onUpdate() {
		}
	}
}
