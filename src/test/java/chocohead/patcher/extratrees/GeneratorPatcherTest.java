/*
 * Exercises GeneratorPatcher directly. getWorldGenerator must build the generator class it was
 * given through whichever constructor that class has, fall back to WorldGenDefault when given no
 * class, and give null when no constructor fits. setLeaves must place Forestry leaves, fill their
 * tile with owner, tree and decoration flag, and clear the spot when no leaf tile appears. All
 * tests share a genome whose species is Lemon with no log.
 */
package chocohead.patcher.extratrees;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import binnie.extratrees.gen.WorldGenDefault;

import chocohead.patcher.binniecore.FakeWorldTest;

import com.mojang.authlib.GameProfile;

import forestry.api.arboriculture.ITree;
import forestry.api.arboriculture.ITreeGenome;
import forestry.api.world.ITreeGenData;
import forestry.arboriculture.blocks.BlockForestryLeaves;
import forestry.arboriculture.genetics.Tree;
import forestry.arboriculture.tiles.TileLeaves;
import forestry.arboriculture.worldgen.WorldGenLemon;
import forestry.plugins.PluginArboriculture;

import net.minecraft.block.Block;
import net.minecraft.world.World;
import net.minecraft.world.gen.feature.WorldGenerator;

import org.junit.Test;

public class GeneratorPatcherTest {
	private final ITreeGenome genome = FakeWorldTest.genome(null);

	public static class TreeGenerator extends WorldGenerator {
		/**
		 * Kept to check that the very tree passed in reaches the constructor.
		 */
		final ITree tree;

		/**
		 * The only constructor takes an ITree, so GeneratorPatcher must pass the tree rather than
		 * its data.
		 */
		public TreeGenerator(ITree tree) {
			this.tree = tree;
		}
	}

	/**
	 * Has only the implicit no-argument constructor, which getWorldGenerator doesn't fall back to;
	 * it gives null instead.
	 */
	public static class NoTreeGenerator extends WorldGenerator {
	}

	@Test
	public void worldGeneratorIsBuiltByItsKindOfConstructor() {
		// The lambda fills ITreeGenData's one abstract method with the genome.
		ITreeGenData data = () -> genome;
		ITree tree = new Tree(genome);
		assertTrue(new GeneratorPatcher(WorldGenLemon.class).getWorldGenerator(data) instanceof WorldGenLemon);
		assertSame(tree, ((TreeGenerator) new GeneratorPatcher(TreeGenerator.class).getWorldGenerator(tree)).tree);
		assertTrue(new GeneratorPatcher(null).getWorldGenerator(tree) instanceof WorldGenDefault);
		assertNull(new GeneratorPatcher(NoTreeGenerator.class).getWorldGenerator(tree));
	}

	@Test
	public void leavesGetTheirTileOwnerTreeAndDecoration() {
		World world = new World();
		GameProfile owner = new GameProfile();
		// The final argument is the decoration flag: true at 1,2,3 and false one block up, at
		// 1,3,3.
		new GeneratorPatcher(null).setLeaves(genome, world, owner, 1, 2, 3, true);
		new GeneratorPatcher(null).setLeaves(genome, world, owner, 1, 3, 3, false);
		assertSame(PluginArboriculture.blocks.leaves, world.func_147439_a(1, 2, 3));
		// Owner and genome must be the same objects, not copies.
		TileLeaves tile = BlockForestryLeaves.getLeafTile(world, 1, 2, 3);
		assertSame(owner, tile.getOwner());
		assertSame(genome, tile.getTree().getGenome());
		assertTrue(tile.isDecorative());
		assertFalse(BlockForestryLeaves.getLeafTile(world, 1, 3, 3).isDecorative());
	}

	@Test
	public void leavesWithoutTileAreSetBackToAir() {
		Block leaves = PluginArboriculture.blocks.leaves;
		// A plain Block has no leaf tile, so setLeaves must undo its placement; the field is
		// static, so the real leaves block is put back in finally.
		PluginArboriculture.blocks.leaves = new Block();
		try {
			World world = new World();
			new GeneratorPatcher(null).setLeaves(genome, world, new GameProfile(), 1, 2, 3, false);
			// The cleared spot reads as null in this World.
			assertNull(world.func_147439_a(1, 2, 3));
		} finally {
			PluginArboriculture.blocks.leaves = leaves;
		}
	}
}
