/*
 * Builds the plugin by name as FML does, checks that injectData sets the static flag both ways,
 * and checks that each named transformer loads and instantiates as an IClassTransformer.
 */
package chocohead.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Collections;

import net.minecraft.launchwrapper.IClassTransformer;

import org.junit.Test;

public class BinniePatcherTest {
	@Test
	public void startsAsFmlDrivesIt() throws Exception {
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName("chocohead.patcher.BinniePatcher").newInstance();
		plugin.injectData(Collections.<String, Object>singletonMap("runtimeDeobfuscationEnabled", true));
		assertTrue(BinniePatcher.obfuscated);
		plugin.injectData(Collections.<String, Object>singletonMap("runtimeDeobfuscationEnabled", false));
		assertFalse(BinniePatcher.obfuscated);

		assertEquals(4, plugin.getASMTransformerClass().length);
		for (String name : plugin.getASMTransformerClass()) {
			// newInstance needs each transformer to have a public no-argument constructor.
			assertTrue(name, Class.forName(name).newInstance() instanceof IClassTransformer);
		}
	}
}
