// Stands in for Binnie Core's machine tile entity.
package binnie.core.machines;

import net.minecraft.tileentity.TileEntity;

public class TileEntityMachine extends TileEntity {
}
