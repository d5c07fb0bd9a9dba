// Stands in for Forestry 4's bee modifier, which scales a mutation's chance.
package forestry.api.apiculture;

public interface IBeeModifier {
	/**
	 * Forestry's has many more, such as territory and lifespan.
	 */
	float getMutationModifier(IBeeGenome genome, IBeeGenome mate, float currentModifier);
}
