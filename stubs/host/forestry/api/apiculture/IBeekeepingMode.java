// Stands in for Forestry's beekeeping mode, which modifies bees through a bee modifier.
package forestry.api.apiculture;

public interface IBeekeepingMode {
	IBeeModifier getBeeModifier();
}
