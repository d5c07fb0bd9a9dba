/*
 * Tells FML which four classes transform Binnie's bytecode and keeps, from the data FML hands over
 * before any transforming, whether names are SRG ones. The flag is static, so it outlives the
 * plugin instance and is read without one. No mod container, setup class or access transformer is
 * supplied, so those methods give null.
 */
package chocohead.patcher;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The coremod's loading plugin, which FML finds through the FMLCorePlugin line of the jar's
 * manifest. It names the four transformers and keeps whether the game runs with SRG names.
 */
public class BinniePatcher implements IFMLLoadingPlugin {
	/** True when the game runs with SRG names, so the patches call func_/field_ names. */
	public static boolean obfuscated;

	@Override
	public String[] getASMTransformerClass() {
		return new String[] {"chocohead.patcher.binniecore.Root", "chocohead.patcher.extrabees.Root", "chocohead.patcher.extratrees.Root", "chocohead.patcher.genetics.Root"};
	}

	@Override
	public String getModContainerClass() {
		return null;
	}

	@Override
	public String getSetupClass() {
		return null;
	}

	@Override
	public void injectData(Map<String, Object> data) {
		// Unboxing the map value throws NullPointerException when the key is absent and
		// ClassCastException when the value isn't a Boolean, so FML must always pass it.
		obfuscated = (Boolean) data.get("runtimeDeobfuscationEnabled");
	}

	@Override
	public String getAccessTransformerClass() {
		return null;
	}

	/**
	 * A nested holder, so the logger is created only when Patcher is first touched, not when FML
	 * loads the plugin.
	 */
	public static class Patcher {
		public static final Logger logger = LogManager.getLogger("BinniePatcher");
	}
}
