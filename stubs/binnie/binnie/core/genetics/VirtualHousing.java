// Stands in for Binnie Core's housing around a player, which has no coordinates or bee modifiers
// of its own before the patch.
package binnie.core.genetics;

import net.minecraft.entity.player.EntityPlayer;

public class VirtualHousing {
	protected EntityPlayer player;

	public VirtualHousing(EntityPlayer player) {
		this.player = player;
	}
}
