// Stands in for Binnie Core's circuit, whose handlers take Forestry 3's tile entity.
package binnie.core.circuits;

import net.minecraft.tileentity.TileEntity;

public class BinnieCircuit {
	public boolean isCircuitable(TileEntity tile) {
		return tile != null;
	}

	public void onInsertion(int slot, TileEntity tile) {
	}

	public void onLoad(int slot, TileEntity tile) {
	}

	public void onRemoval(int slot, TileEntity tile) {
	}

	public void onTick(int slot, TileEntity tile) {
	}
}
