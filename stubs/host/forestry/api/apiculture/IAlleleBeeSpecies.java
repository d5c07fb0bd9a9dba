// Stands in for Forestry 4's bee species allele: its products with their chances.
package forestry.api.apiculture;

import java.util.Map;

import net.minecraft.item.ItemStack;

public interface IAlleleBeeSpecies {
	Map<ItemStack, Float> getProductChances();

	Map<ItemStack, Float> getSpecialtyChances();
}
