/*
 * Supplies the world generator for a tree and places its logs and leaves as it grows. The
 * constructor fixes one generator class, using WorldGenDefault when given null, and
 * getWorldGenerator builds a new instance of that class by reflection on each call. The
 * genome-taking setLogBlock and setLeaves do the placing, while their deprecated overloads do
 * nothing.
 */
package chocohead.patcher.extratrees;

import binnie.extratrees.gen.WorldGenDefault;
import binnie.extratrees.genetics.ExtraTreeSpecies;

import chocohead.patcher.BinniePatcher;

import com.mojang.authlib.GameProfile;

import forestry.api.arboriculture.ITree;
import forestry.api.arboriculture.ITreeGenerator;
import forestry.api.arboriculture.ITreeGenome;
import forestry.api.world.ITreeGenData;
import forestry.arboriculture.blocks.BlockForestryLeaves;
import forestry.arboriculture.genetics.Tree;
import forestry.arboriculture.tiles.TileLeaves;
import forestry.plugins.PluginArboriculture;

import net.minecraft.block.Block;
import net.minecraft.world.World;
import net.minecraft.world.gen.feature.WorldGenerator;
import net.minecraftforge.common.util.ForgeDirection;

public class GeneratorPatcher implements ITreeGenerator {
	private final Class<? extends WorldGenerator> generator;

	public GeneratorPatcher(Class<? extends WorldGenerator> gen) {
		if (gen == null) generator = WorldGenDefault.class;
		else generator = gen;
	}

	@Override
	public WorldGenerator getWorldGenerator(ITreeGenData tree) {
		// Any reflection failure lands in the catch and yields null, so callers must handle a null
		// generator. This includes a missing constructor, or tree data that isn't an ITree in the
		// second branch.
		try {
			// Forestry's own generators take ITreeGenData, Binnie's take ITree
			if (generator.getName().startsWith("forestry.arboriculture")) {
				return generator.getConstructor(ITreeGenData.class).newInstance(tree);
			} else {
				return generator.getConstructor(ITree.class).newInstance(tree);
			}
		} catch (Exception e) {
			BinniePatcher.Patcher.logger.warn("Error getting tree generator, it is a danger to have saplings of " + tree.getGenome().getPrimary().getName() + " placed in your world!");
			e.printStackTrace();
			return null;
		}
	}

	@Deprecated
	public void setLogBlock(World world, int x, int y, int z, ForgeDirection facing) {}

	@Override
	public void setLogBlock(ITreeGenome genome, World world, int x, int y, int z, ForgeDirection facing) {
		// The primary species must be an ExtraTreeSpecies; a null primary or a species with no log
		// places nothing.
		if ((genome.getPrimary() != null) && (((ExtraTreeSpecies) genome.getPrimary()).getLog() != null)) ((ExtraTreeSpecies) genome.getPrimary()).getLog().placeBlock(world, x, y, z);
	}

	@Deprecated
	public void setLeaves(World world, GameProfile owner, int x, int y, int z, boolean decorative) {}

	@Override
	public void setLeaves(ITreeGenome genome, World world, GameProfile owner, int x, int y, int z, boolean decorative) {
		// Each later step depends on this call returning true; on false the method returns at
		// once.
		boolean placed = world.func_147465_d(x, y, z, PluginArboriculture.blocks.leaves, 0, 3);
		if (!placed) return;
		Block block = world.func_147439_a(x, y, z);
		// If the block read back isn't Forestry's leaves, or it has no leaf tile, the position
		// goes to func_147468_f and no owner or tree is set.
		if (PluginArboriculture.blocks.leaves != block) {
			world.func_147468_f(x, y, z);
			return;
		}
		TileLeaves tileLeaves = BlockForestryLeaves.getLeafTile(world, x, y, z);
		if (tileLeaves == null) {
			world.func_147468_f(x, y, z);
			return;
		}
		// Owner, decorative flag and tree are all set on the tile before func_147471_g runs last.
		tileLeaves.setOwner(owner);
		if (decorative) tileLeaves.setDecorative();
		tileLeaves.setTree(new Tree(genome));
		world.func_147471_g(x, y, z);
	}
}
