// Stands in for Genetics' laboratory machine. Its GUI holder's onRightClick keeps the code for
// BuildCraft's wrench at lines 137 to 151 and 177 to 182, where the Genetics patch looks for it.
package binnie.genetics.machine;

public class LaboratoryMachine {
	public static class ComponentGUIHolder {
		public String used = "";

		public void onRightClick(boolean wrench) {































































































































			if (wrench) {
				String tool = "wrench";
				String action = "turned";
				String result = tool + " " + action;
				used += result + ", ";
			}








			used += "gui";

























			if (wrench) {
				String sound = "click";
				String heard = ", " + sound;
				used += heard;
			}
			used += " opened";
		}
	}
}
