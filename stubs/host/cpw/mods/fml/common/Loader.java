// Stands in for FML's mod loader: the mods loaded are those that the comma-separated system
// property fml.loadedMods names.
package cpw.mods.fml.common;

import java.util.Arrays;

public class Loader {
	public static boolean isModLoaded(String modname) {
		return Arrays.asList(System.getProperty("fml.loadedMods", "").split(",")).contains(modname);
	}
}
