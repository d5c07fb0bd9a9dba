// Stands in for Extra Trees' log type, which places its log block in a world.
package binnie.extratrees.block;

import net.minecraft.world.World;

public interface ILogType {
	void placeBlock(World world, int x, int y, int z);
}
