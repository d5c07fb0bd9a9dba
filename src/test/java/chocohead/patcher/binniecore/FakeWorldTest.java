/*
 * Builds a tree genome around a species with a chosen log and a GeneratorPatcher, then checks that
 * FakeWorld.getWoodLog turns what that log places into a one-item stack, or into null when there
 * is no log. The genome helper is shared with GeneratorPatcherTest.
 */
package chocohead.patcher.binniecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import binnie.extratrees.block.ILogType;
import binnie.extratrees.genetics.ExtraTreeSpecies;

import chocohead.patcher.extratrees.GeneratorPatcher;

import forestry.api.arboriculture.ITreeGenerator;
import forestry.api.arboriculture.ITreeGenome;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class FakeWorldTest {
	/** A genome of an Extra Trees species with the given log, as the patched species gives it. */
	public static ITreeGenome genome(ILogType log) {
		// Lemon's uid and name, with a GeneratorPatcher given no generator class, whose
		// setLogBlock places the log passed in.
		final ExtraTreeSpecies species = new ExtraTreeSpecies(log) {
			@Override
			public String getUID() {
				return "forestry.treeLemon";
			}

			@Override
			public String getName() {
				return "Lemon";
			}

			@Override
			public ITreeGenerator getGenerator() {
				return new GeneratorPatcher(null);
			}
		};
		// The lambda fills the genome's one abstract method, which getWoodLog reaches as
		// getPrimary.
		return () -> species;
	}

	private static ILogType log(Block block, int metadata) {
		// Places the block with the given metadata and flag 2, the same call the species' own logs
		// make.
		return (world, x, y, z) -> world.func_147465_d(x, y, z, block, metadata, 2);
	}

	@Test
	public void woodLogIsWhatTheSpeciesLogPlaces() {
		Block lemon = new Block(), plum = new Block();
		ItemStack wood = FakeWorld.getWoodLog(genome(log(lemon, 2)));
		assertTrue(wood.isItemEqual(new ItemStack(lemon, 1, 2)));
		assertEquals(1, wood.stackSize);
		// Same metadata but a different block gives unequal stacks, so the block is part of the
		// comparison.
		assertFalse(FakeWorld.getWoodLog(genome(log(plum, 2))).isItemEqual(wood));
		// With no log nothing is placed, so getWoodLog gives null.
		assertNull(FakeWorld.getWoodLog(genome(null)));
	}
}
