// Stands in for Minecraft's world: a plain world in memory, holding the blocks and tile entities
// set in it, by their SRG-named members.
package net.minecraft.world;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.tileentity.TileEntity;

public class World {
	private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
	private final Map<List<Integer>, TileEntity> tiles = new HashMap<List<Integer>, TileEntity>();

	/** Sets a block with metadata; false outside the world's height. */
	public boolean func_147465_d(int x, int y, int z, Block block, int metadata, int flags) {
		// Unlike Minecraft, x and z have no limit here, and flags are ignored.
		if (y < 0 || y >= 256) return false;
		List<Integer> at = Arrays.asList(x, y, z);
		blocks.put(at, block);
		TileEntity tile = block.createTileEntity(this, metadata);
		if (tile == null) tiles.remove(at);
		else tiles.put(at, tile);
		return true;
	}

	/** The block at a spot, null for air. */
	public Block func_147439_a(int x, int y, int z) {
		// Minecraft gives Blocks.air, never null.
		return blocks.get(Arrays.asList(x, y, z));
	}

	/** Sets a spot to air. */
	public boolean func_147468_f(int x, int y, int z) {
		List<Integer> at = Arrays.asList(x, y, z);
		blocks.remove(at);
		tiles.remove(at);
		// Always true; Minecraft's is false outside the height.
		return true;
	}

	/** Marks a spot for sending to clients; a world in memory has none. */
	public void func_147471_g(int x, int y, int z) {
	}

	/** The tile entity at a spot, or null. */
	public TileEntity func_147438_o(int x, int y, int z) {
		return tiles.get(Arrays.asList(x, y, z));
	}
}
