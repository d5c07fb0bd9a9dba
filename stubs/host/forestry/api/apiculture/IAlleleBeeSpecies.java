// Stands in for Forestry 4's bee species allele: its products with their chances.
package forestry.api.apiculture;

import forestry.api.genetics.IAlleleSpecies;

import java.util.Map;

import net.minecraft.item.ItemStack;

public interface IAlleleBeeSpecies extends IAlleleSpecies {
	Map<ItemStack, Float> getProductChances();

	Map<ItemStack, Float> getSpecialtyChances();
}
