// Stands in for Minecraft's block: a plain block has no tile entity.
package net.minecraft.block;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class Block {
	public TileEntity createTileEntity(World world, int metadata) {
		// Always null; Forge's asks an ITileEntityProvider block for its tile.
		return null;
	}
}
