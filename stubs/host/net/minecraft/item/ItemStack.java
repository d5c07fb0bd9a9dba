// Stands in for Minecraft's item stack, here of a block: the block, a count and a damage value.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemStack {
	public int stackSize;
	private final Block block;
	private final int itemDamage;

	public ItemStack(Block block, int size, int damage) {
		this.block = block;
		stackSize = size;
		itemDamage = damage;
	}

	public boolean isItemEqual(ItemStack other) {
		return other != null && block == other.block && itemDamage == other.itemDamage;
	}
}
