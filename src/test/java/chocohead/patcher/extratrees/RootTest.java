/*
 * Checks that Root.getMysteryPlanks gives the stack of every plank type registered with
 * WoodManager, in registration order.
 */
package chocohead.patcher.extratrees;

import static org.junit.Assert.assertEquals;

import binnie.extratrees.block.IPlankType;
import binnie.extratrees.block.WoodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import net.minecraft.block.Block;
import net.minecraft.item.ItemStack;

import org.junit.Test;

public class RootTest {
	@Test
	public void mysteryPlanksAreEveryPlankTypesStack() {
		ItemStack fir = new ItemStack(new Block(), 1, 0), larch = new ItemStack(new Block(), 1, 1);
		Collection<IPlankType> types = WoodManager.getAllPlankTypes();
		// Each plank type is a lambda answering its stack.
		types.add(() -> fir);
		types.add(() -> larch);
		try {
			// Copying into an ArrayList lets the result be compared as a list, whatever collection
			// type it is.
			assertEquals(Arrays.asList(fir, larch), new ArrayList<Object>(Root.getMysteryPlanks()));
		} finally {
			// Empties the shared static collection; the expected list assumes it held nothing else
			// before.
			types.clear();
		}
	}
}
