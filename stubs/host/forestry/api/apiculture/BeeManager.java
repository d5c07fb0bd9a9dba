// Stands in for Forestry's bee manager, which holds the bee root that Forestry sets at start-up.
package forestry.api.apiculture;

public class BeeManager {
	public static IBeeRoot beeRoot;
}
