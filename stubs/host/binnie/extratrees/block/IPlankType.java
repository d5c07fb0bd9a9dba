// Stands in for Extra Trees' plank type.
package binnie.extratrees.block;

import net.minecraft.item.ItemStack;

public interface IPlankType {
	ItemStack getStack();
}
