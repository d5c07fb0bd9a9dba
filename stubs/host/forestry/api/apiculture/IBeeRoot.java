// Stands in for Forestry's bee root, which gives a world's beekeeping mode.
package forestry.api.apiculture;

import net.minecraft.world.World;

public interface IBeeRoot {
	IBeekeepingMode getBeekeepingMode(World world);
}
