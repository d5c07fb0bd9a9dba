/*
 * Loads compiled Binnie classes through a Launch loader that has the plugin's transformers
 * registered, and checks by reflection what each patch changed. Patched classes exist only in that
 * loader, so every type is fetched with launch.loadClass and every callback is a Proxy made in the
 * same loader; a class from the test's own loader would be a different type. Each test builds its
 * own Launch with the SRG flag it needs. The last tests cover edge cases: untouched classes, SRG
 * names, and a target whose shape the patch doesn't expect.
 */
package chocohead.patcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import launcher.Launch;

import net.minecraft.launchwrapper.IClassTransformer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.Test;

/**
 * Runs the Binnie stand-ins of stubs/binnie through the transformers that the plugin names, as
 * the launcher registers them.
 */
public class TransformersTest {
	/**
	 * Resolved against the working directory, so tests must run where the build's target folder
	 * is.
	 */
	private static final File BINNIE = new File("target/binnie-classes");

	private static Launch launch(boolean obfuscated) throws Exception {
		Launch launch = new Launch(BINNIE.toURI().toURL());
		launch.loadPlugin("chocohead.patcher.BinniePatcher", obfuscated);
		return launch;
	}

	/**
	 * Looks the field up on the runtime class, so it works on objects whose class came from the
	 * Launch loader.
	 */
	private static Object field(Object owner, String name) throws Exception {
		return owner.getClass().getField(name).get(owner);
	}

	/** Calls the public method of the type with that name and number of arguments. */
	private static Object invoke(Class<?> type, Object owner, String name, Object... args) throws Exception {
		// The first public method with a matching name and arity wins; getMethods has no fixed
		// order, so overloads of equal arity would be ambiguous. Pass null as owner for static
		// methods.
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(owner, args);
		}
		throw new NoSuchMethodException(name);
	}

	private static Object proxy(Launch launch, String type, InvocationHandler handler) throws Exception {
		// Proxy also sends equals, hashCode and toString to the handler, so the one-value handlers
		// used here suit only code that doesn't call those.
		return Proxy.newProxyInstance(launch, new Class<?>[] {launch.loadClass(type)}, handler);
	}

	@Test
	public void everyBinnieStandInIsDefined() throws Exception {
		Launch launch = launch(false);
		List<String> names;
		// Files.walk keeps the directory open until closed, hence the try-with-resources.
		try (Stream<Path> files = Files.walk(BINNIE.toPath())) {
			// Paths are relative to BINNIE, such as binnie/core/genetics/VirtualHousing.class;
			// anything not ending in .class is dropped.
			names = files.map(file -> BINNIE.toPath().relativize(file).toString()).filter(file -> file.endsWith(".class")).collect(Collectors.toList());
		}
		// Stops an empty folder from passing with nothing loaded.
		assertTrue(names.size() > 10);
		for (String name : names) {
			// Dropping the six characters of .class and swapping separators for dots gives
			// binnie.core.genetics.VirtualHousing; true also runs static initialisers, so a broken
			// patch surfaces here.
			Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), true, launch);
		}
	}

	@Test
	public void binnieCoreWidensCircuitsAndGivesHousingCoordinates() throws Exception {
		Launch launch = launch(false);
		Class<?> circuit = launch.loadClass("binnie.core.circuits.BinnieCircuit");
		Object tube = circuit.newInstance();
		// The lookup uses Object, so it succeeds only if the patch widened the TileEntity
		// parameter; the String passed is non-null, so the answer is true.
		assertEquals(true, circuit.getMethod("isCircuitable", Object.class).invoke(tube, "tile"));
		// Reaching each handler through (int, Object) without an exception is the whole check.
		for (String handler : new String[] {"onInsertion", "onLoad", "onRemoval", "onTick"}) {
			circuit.getMethod(handler, int.class, Object.class).invoke(tube, 0, "tile");
		}

		Class<?> playerClass = launch.loadClass("net.minecraft.entity.player.EntityPlayer");
		Object player = playerClass.newInstance();
		playerClass.getField("posX").set(player, 3.4D);
		playerClass.getField("posY").set(player, 64.6D);
		playerClass.getField("posZ").set(player, -2.7D);
		Class<?> housing = launch.loadClass("binnie.core.genetics.VirtualHousing");
		Object home = housing.getConstructor(playerClass).newInstance(player);
		Object coordinates = housing.getMethod("getCoordinates").invoke(home);
		// The player's position is floored: 3.4 gives 3, 64.6 gives 64 and -2.7 gives -3, which
		// rules out both truncation (-2) and rounding (65).
		assertEquals(3, field(coordinates, "posX"));
		assertEquals(64, field(coordinates, "posY"));
		assertEquals(-3, field(coordinates, "posZ"));
		// The player's housing is expected to offer no bee modifiers.
		assertFalse(((Iterable<?>) housing.getMethod("getBeeModifiers").invoke(home)).iterator().hasNext());
	}

	@Test
	public void extraBeesMakesFramesModifiersAndRetypesListeners() throws Exception {
		Launch launch = launch(false);
		Class<?> frameClass = launch.loadClass("binnie.extrabees.apiary.ItemHiveFrame");
		Object frame = frameClass.newInstance();
		// The patch makes the frame its own bee modifier: getBeeModifier returns the same object,
		// and the class implements IBeeModifier.
		assertSame(frame, frameClass.getMethod("getBeeModifier").invoke(frame));
		assertTrue(launch.loadClass("forestry.api.apiculture.IBeeModifier").isInstance(frame));

		Class<?> component = launch.loadClass("binnie.extrabees.apiary.ComponentBeeModifier");
		Object modifier = component.newInstance();
		// The patched listeners take fewer arguments than the unpatched (IIndividual) and
		// (IIndividual, IIndividual, boolean): none for onQueenDeath, one IIndividual for
		// onPollenRetrieved.
		component.getMethod("onQueenDeath").invoke(modifier);
		Class<?> individual = launch.loadClass("forestry.api.genetics.IIndividual");
		// The (Object) cast passes one null argument; a bare null would be read as a null argument
		// array, meaning no arguments.
		assertEquals(false, component.getMethod("onPollenRetrieved", individual).invoke(modifier, (Object) null));
	}

	@Test
	public void extraBeesMutationChanceUsesForestry4Modifiers() throws Exception {
		Launch launch = launch(false);
		// Every proxy here answers all of its methods with one value, so whatever the patched
		// getChance asks of the bee root, the mode or the modifiers, it gets the mode, the 1.5
		// modifier or the given float.
		Object mode = proxy(launch, "forestry.api.apiculture.IBeekeepingMode", (proxy, method, args) -> modifier(launch, 1.5F));
		// Sets a static field on the loader's BeeManager, through which the patched code reaches
		// the beekeeping mode.
		launch.loadClass("forestry.api.apiculture.BeeManager").getField("beeRoot").set(null, proxy(launch, "forestry.api.apiculture.IBeeRoot", (proxy, method, args) -> mode));
		Object coordinates = launch.loadClass("net.minecraft.util.ChunkCoordinates").getConstructor(int.class, int.class, int.class).newInstance(1, 64, 2);
		List<Object> modifiers = Arrays.asList(modifier(launch, 2F), modifier(launch, 0.25F));
		// The housing answers only getCoordinates and getBeeModifiers, the latter with modifiers 2
		// and 0.25; every other call gets null.
		Object housing = proxy(launch, "forestry.api.apiculture.IBeeHousing", (proxy, method, args) -> method.getName().equals("getCoordinates") ? coordinates : method.getName().equals("getBeeModifiers") ? modifiers : null);
		Object forest = bee(launch, "forestry.speciesForest"), meadows = bee(launch, "forestry.speciesMeadows"), common = bee(launch, "forestry.speciesCommon");
		Object genome = proxy(launch, "forestry.api.apiculture.IBeeGenome", (proxy, method, args) -> null);
		// getConstructors()[0] relies on the class having a single public constructor, here given
		// species0, species1 and chance 10.
		Object mutation = launch.loadClass("binnie.extrabees.genetics.ExtraBeeMutation").getConstructors()[0].newInstance(forest, meadows, 10);

		Class<?> beeMutation = launch.loadClass("forestry.api.apiculture.IBeeMutation");
		// The parents match in either order and give the same chance, 8 for base 10 with these
		// modifiers; a pair that includes any other species gives 0.
		assertEquals(8F, invoke(beeMutation, mutation, "getChance", housing, forest, meadows, genome, genome));
		assertEquals(8F, invoke(beeMutation, mutation, "getChance", housing, meadows, forest, genome, genome));
		assertEquals(0F, invoke(beeMutation, mutation, "getChance", housing, forest, common, genome, genome));
		assertEquals(0F, invoke(beeMutation, mutation, "getChance", housing, common, meadows, genome, genome));
	}

	private static Object modifier(Launch launch, float modifier) throws Exception {
		return proxy(launch, "forestry.api.apiculture.IBeeModifier", (proxy, method, args) -> modifier);
	}

	private static Object bee(Launch launch, String uid) throws Exception {
		// Mutations compare species by getUID, which this proxy answers with uid.
		return proxy(launch, "forestry.api.apiculture.IAlleleBeeSpecies", (proxy, method, args) -> uid);
	}

	@Test
	public void extraTreesSpeciesGenerateThroughGeneratorPatcher() throws Exception {
		Launch launch = launch(false);
		// The registry answers null to every call, so init can pass only if its patched form
		// doesn't read generator classes off the plum and lemon alleles, as the unpatched init
		// does.
		Object registry = proxy(launch, "forestry.api.genetics.IAlleleRegistry", (proxy, method, args) -> null);
		launch.loadClass("forestry.api.genetics.AlleleManager").getField("alleleRegistry").set(null, registry);
		Class<?> species = launch.loadClass("binnie.extratrees.genetics.ExtraTreeSpecies");
		invoke(species, null, "init");
		Class<?> genomeClass = launch.loadClass("forestry.api.arboriculture.ITreeGenome");
		String[][] generators = {{"Apple", "binnie.extratrees.gen.WorldGenDefault"}, {"Plum", "forestry.arboriculture.worldgen.WorldGenPlum"}, {"Lemon", "forestry.arboriculture.worldgen.WorldGenLemon"}};
		for (String[] expected : generators) {
			// The genome answers the species to every call, including getPrimary.
			Object tree = species.getField(expected[0]).get(null), genome = Proxy.newProxyInstance(launch, new Class<?>[] {genomeClass}, (proxy, method, args) -> tree);
			// getGenerator comes from the patch; GeneratorPatcherTest covers the object it gives.
			Object generator = invoke(species, tree, "getGenerator");
			Object forestryTree = launch.loadClass("forestry.arboriculture.genetics.Tree").getConstructor(genomeClass).newInstance(genome);
			// Apple keeps the default generator, while Plum and Lemon get Forestry's, built for a
			// Tree of that genome.
			assertEquals(expected[1], invoke(generator.getClass(), generator, "getWorldGenerator", forestryTree).getClass().getName());

			Object world = launch.loadClass("net.minecraft.world.World").newInstance();
			// setLogBlock places the log into a plain World at 1,2,3, and the block there is then
			// read back to compare with FakeWorld's result.
			invoke(generator.getClass(), generator, "setLogBlock", genome, world, 1, 2, 3, launch.loadClass("net.minecraftforge.common.util.ForgeDirection").getField("UP").get(null));
			Object log = invoke(world.getClass(), world, "func_147439_a", 1, 2, 3);
			Object wood = invoke(launch.loadClass("chocohead.patcher.binniecore.FakeWorld"), null, "getWoodLog", genome);
			// Expected stack: that log block with the species' ordinal as damage, 0 for Apple, 1
			// for Plum and 2 for Lemon. getConstructor needs the log's exact runtime class, which
			// here is plain Block.
			Object stack = wood.getClass().getConstructor(log.getClass(), int.class, int.class).newInstance(log, 1, ((Enum<?>) tree).ordinal());
			assertEquals(true, invoke(wood.getClass(), wood, "isItemEqual", stack));
		}
		// With false, the patched getLeafColour must give Plum's first colour, 0x58813B, not its
		// second, 0x9F4B7A.
		assertEquals(0x58813B, invoke(species, species.getField("Plum").get(null), "getLeafColour", false));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void extraTreesJoinsForestryFencesAndRetypesMutations() throws Exception {
		Launch launch = launch(false);
		Class<?> blockClass = launch.loadClass("net.minecraft.block.Block");
		Class<?> fenceClass = launch.loadClass("binnie.extratrees.block.decor.BlockFence");
		Object fence = fenceClass.newInstance(), valid = blockClass.newInstance();
		((List<Object>) launch.loadClass("forestry.plugins.PluginArboriculture").getField("validFences").get(null)).add(valid);
		// The call passes no receiver, which Method.invoke accepts only for a static method, so
		// the patched canConnect is static.
		assertEquals(true, fenceClass.getMethod("canConnect", blockClass).invoke(null, valid));
		// A fence that isn't in Forestry's list doesn't join, even though the unpatched method
		// joined any BlockFence.
		assertEquals(false, fenceClass.getMethod("canConnect", blockClass).invoke(null, fence));

		Class<?> allele = launch.loadClass("forestry.api.genetics.IAllele");
		Class<?> species = launch.loadClass("forestry.api.arboriculture.IAlleleTreeSpecies");
		Class<?> genome = launch.loadClass("forestry.api.arboriculture.ITreeGenome");
		Class<?> world = launch.loadClass("net.minecraft.world.World");
		Class<?> mutationClass = launch.loadClass("binnie.extratrees.genetics.ExtraTreeMutation");
		// The constructor keeps (IAllele, IAllele, float); null parents are enough because nothing
		// below reads them.
		Object mutation = mutationClass.getConstructor(allele, allele, float.class).newInstance(null, null, 0.25F);
		// Both getters are retyped to return IAlleleSpecies.
		assertEquals("forestry.api.genetics.IAlleleSpecies", mutationClass.getMethod("getAllele0").getReturnType().getName());
		assertEquals("forestry.api.genetics.IAlleleSpecies", mutationClass.getMethod("getAllele1").getReturnType().getName());
		// The new getChance takes the world, a position, two tree species and two tree genomes,
		// and gives the stored 0.25 even with every argument null.
		assertEquals(0.25F, mutationClass.getMethod("getChance", world, int.class, int.class, int.class, species, species, genome, genome).invoke(mutation, null, 0, 0, 0, null, null, null, null));
	}

	@Test
	public void geneticsReadsForestry4MutationsAndStripsTheWrench() throws Exception {
		Launch launch = launch(false);
		Class<?> mutationClass = launch.loadClass("forestry.api.genetics.IMutation");
		// parent answers null to everything and the mutation answers parent to everything, so
		// parent is both of the mutation's parents.
		final Object parent = Proxy.newProxyInstance(launch, new Class<?>[] {launch.loadClass("forestry.api.genetics.IAlleleSpecies")}, (proxy, method, args) -> null);
		Object mutation = Proxy.newProxyInstance(launch, new Class<?>[] {mutationClass}, (proxy, method, args) -> parent);
		Class<?> page = launch.loadClass("binnie.genetics.gui.AnalystPageMutations");
		// The expected result is the 0.5 passed in, unchanged.
		assertEquals(0.5F, page.getMethod("getSpecificChance", mutationClass, launch.loadClass("forestry.api.genetics.IAllele"), float.class).invoke(page.newInstance(), mutation, parent, 0.5F));

		// With no BuildCraft among the loaded mods, the patched right-click skips the wrench and
		// only opens the GUI.
		assertEquals("gui opened", rightClick(launch));
	}

	private static Object rightClick(Launch launch) throws Exception {
		Class<?> holder = launch.loadClass("binnie.genetics.machine.LaboratoryMachine$ComponentGUIHolder");
		Object gui = holder.newInstance();
		// used records, as text, what the click did.
		holder.getMethod("onRightClick", boolean.class).invoke(gui, true);
		return field(gui, "used");
	}

	@Test
	public void labMachineKeepsTheWrenchWithBuildCraft() throws Exception {
		// System properties are JVM-wide, so the value is cleared in finally to leave other tests
		// without BuildCraft.
		System.setProperty("fml.loadedMods", "BuildCraft|Core");
		try {
			// With BuildCraft's core listed, the wrench step stays ahead of opening the GUI.
			assertEquals("wrench turned, gui, click opened", rightClick(launch(false)));
		} finally {
			System.clearProperty("fml.loadedMods");
		}
	}

	@Test
	public void otherClassesComeBackAsTheSameArray() throws Exception {
		byte[] bytes = {1, 2, 3};
		// Each registered transformer is called directly with a class name that no patch targets.
		for (IClassTransformer transformer : launch(false).transformers) {
			// assertSame demands the very input array back; the three bytes aren't a class file,
			// so any transformer that tried to parse them would throw.
			assertSame(bytes, transformer.transform("binnie.core.Other", "binnie.core.Other", bytes));
		}
	}

	@Test
	public void obfuscatedCallsSrgNames() throws Exception {
		byte[] housing = Files.readAllBytes(new File(BINNIE, "binnie/core/genetics/VirtualHousing.class").toPath());
		// ISO-8859-1 maps each byte to one char, so method names in the constant pool show up as
		// plain substrings.
		String obfuscated = new String(launch(true).transform("binnie.core.genetics.VirtualHousing", housing), StandardCharsets.ISO_8859_1);
		// With the SRG flag, the housing's call uses func_82114_b and the readable name is absent;
		// without it, the reverse holds.
		assertTrue(obfuscated.contains("func_82114_b"));
		assertFalse(obfuscated.contains("getPlayerCoordinates"));
		String named = new String(launch(false).transform("binnie.core.genetics.VirtualHousing", housing), StandardCharsets.ISO_8859_1);
		assertTrue(named.contains("getPlayerCoordinates"));
		assertFalse(named.contains("func_82114_b"));
	}

	@Test
	public void misshapenTargetLogsErrorAndStillLoads() throws Exception {
		// Collects the formatted messages of every logger that reaches the root.
		final List<String> log = new ArrayList<String>();
		AbstractAppender capture = new AbstractAppender("capture", null, null) {
			@Override
			public void append(LogEvent event) {
				log.add(event.getMessage().getFormattedMessage());
			}
		};
		capture.start();
		// The cast needs log4j-core as the implementation behind the API.
		Logger root = (Logger) LogManager.getRootLogger();
		root.addAppender(capture);
		try {
			// BreedingSystem from the test sources lacks what the Binnie Core patch looks for;
			// Class.forName returning normally is the "still loads" half of the check.
			Class.forName("binnie.core.genetics.BreedingSystem", true, launch(false));
		} finally {
			// Removed in finally so that later tests don't keep feeding this list.
			root.removeAppender(capture);
		}
		// The message must match exactly, since List.contains uses equals.
		assertTrue(log.toString(), log.contains("Error in transforming binnie.core.genetics.BreedingSystem"));
	}
}
