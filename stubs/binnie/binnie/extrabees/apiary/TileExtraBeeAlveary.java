// Stands in for Extra Bees' alveary tile, with Forestry 3's alveary interfaces and its fields in
// the order the Extra Bees patch reads them: structureLogic second, which the patch retypes to
// Forestry 4's alveary logic.
package binnie.extrabees.apiary;

import binnie.core.machines.TileEntityMachine;

import forestry.api.apiculture.IAlvearyComponent;
import forestry.api.apiculture.IBeeGenome;
import forestry.api.apiculture.IBeeListener;
import forestry.api.apiculture.IBeeModifier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tileentity.TileEntity;

public class TileExtraBeeAlveary extends TileEntityMachine implements IAlvearyComponent, IBeeModifier, IBeeListener {
	private boolean init;
	private Object structureLogic;
	private int masterY = -99;
	private List<TileEntity> tiles = new ArrayList<TileEntity>();

	/** The alveary itself leaves mutations unchanged. */
	@Override
	public float getMutationModifier(IBeeGenome genome, IBeeGenome mate, float currentModifier) {
		return 1F;
	}
}
