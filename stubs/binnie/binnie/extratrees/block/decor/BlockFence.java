// Stands in for Extra Trees' fence, which joins only its own fences before the patch.
package binnie.extratrees.block.decor;

import net.minecraft.block.Block;

public class BlockFence extends Block {
	public boolean canConnect(Block block) {
		return block instanceof BlockFence;
	}
}
