// Stands in for Forestry's arboriculture plugin: its blocks and the fences that fences join.
package forestry.plugins;

import forestry.arboriculture.blocks.BlockForestryLeaves;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;

public class PluginArboriculture {
	public static final Blocks blocks = new Blocks();
	public static final List<Block> validFences = new ArrayList<Block>();

	public static class Blocks {
		public Block leaves = new BlockForestryLeaves();
	}
}
