// Stands in for Extra Bees' bee effect, written against Forestry 3's housing, whose coordinates
// were getters of its own: the effect acts on the housing's spot and looks for entities in a box
// around it.
package binnie.extrabees.genetics.effect;

import forestry.api.apiculture.IBeeGenome;
import forestry.api.apiculture.IBeeHousing;
import forestry.api.genetics.IEffectData;

import net.minecraft.util.ChunkCoordinates;

public class ExtraBeesEffect {
	private static final int RANGE = 4;
	public ChunkCoordinates target;

	public IEffectData doEffect(IBeeGenome genome, IEffectData storedData, IBeeHousing housing) {
		target = new ChunkCoordinates(housing.getXCoord(), housing.getYCoord(), housing.getZCoord());
		return storedData;
	}

	/** The corners of the box around the housing, lowest first, where entities of the type are looked for. */
	public int[] getEntities(Class<?> type, IBeeGenome genome, IBeeHousing housing) {
		return new int[] {housing.getXCoord() - RANGE, housing.getYCoord() - RANGE, housing.getZCoord() - RANGE, housing.getXCoord() + RANGE, housing.getYCoord() + RANGE, housing.getZCoord() + RANGE};
	}
}
