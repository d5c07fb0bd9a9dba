/*
 * Runs a species generator's log placement against a world that never stores blocks: the setter
 * only records the last block and metadata, and getWoodLog turns that record into a one-item
 * stack.
 */
package chocohead.patcher.binniecore;

import forestry.api.arboriculture.ITreeGenome;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/**
 * A world that lives only in memory and keeps the block that a tree generator places in it, so
 * that a species' wood log can be read without a real world.
 */
public final class FakeWorld extends World {
	private Block block;
	private int metadata;

	private FakeWorld() {
	}

	@Override
	public boolean func_147465_d(int x, int y, int z, Block block, int metadata, int flags) {
		this.block = block;
		this.metadata = metadata;
		return true;
	}

	/**
	 * Gives the log that the generator of the genome's primary species places, or null when it
	 * places none.
	 */
	public static ItemStack getWoodLog(ITreeGenome genome) {
		FakeWorld world = new FakeWorld();
		// Position and UP are fixed because only the placed block matters; if nothing is placed,
		// block stays null.
		genome.getPrimary().getGenerator().setLogBlock(genome, world, 0, 0, 0, ForgeDirection.UP);
		// Metadata becomes the stack's damage: a log block set with metadata 2 gives one of that
		// block with damage 2.
		return world.block == null ? null : new ItemStack(world.block, 1, world.metadata);
	}
}
