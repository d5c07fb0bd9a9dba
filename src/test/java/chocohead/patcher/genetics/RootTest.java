/*
 * Checks that Root.getProducts and Root.getSpecialty turn a bee species' product and specialty
 * chance maps into whole percentages, each reading only its own map.
 */
package chocohead.patcher.genetics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import forestry.api.apiculture.IAlleleBeeSpecies;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class RootTest {
	private static IAlleleBeeSpecies bee(final Map<ItemStack, Float> products, final Map<ItemStack, Float> specialty) {
		// Answers only the uid, the name and the two chance maps.
		return new IAlleleBeeSpecies() {
			@Override
			public String getUID() {
				return "forestry.speciesForest";
			}

			@Override
			public String getName() {
				return "Forest";
			}

			@Override
			public Map<ItemStack, Float> getProductChances() {
				return products;
			}

			@Override
			public Map<ItemStack, Float> getSpecialtyChances() {
				return specialty;
			}
		};
	}

	@Test
	public void chancesBecomeTruncatedPercentages() {
		ItemStack comb = new ItemStack(new Block(), 1, 0), wax = new ItemStack(new Block(), 1, 0);
		Map<ItemStack, Float> chances = new HashMap<ItemStack, Float>();
		chances.put(comb, 0.255F);
		chances.put(wax, 0.009F);
		Map<ItemStack, Float> none = Collections.emptyMap();

		Map<ItemStack, Integer> products = Root.getProducts(bee(chances, none));
		assertEquals(2, products.size());
		// 0.255 gives 25, and 0.009, which is 0.9 percent, gives 0. That entry is what separates
		// cutting off (0) from rounding (1), and it is kept rather than dropped, so the size is 2.
		assertEquals(25, (int) products.get(comb));
		assertEquals(0, (int) products.get(wax));
		// An empty specialty map gives an empty result even when the product map isn't empty.
		assertTrue(Root.getSpecialty(bee(chances, none)).isEmpty());
		// Swapping the maps gives the same percentages from the specialty side.
		assertEquals(products, Root.getSpecialty(bee(none, chances)));
	}
}
