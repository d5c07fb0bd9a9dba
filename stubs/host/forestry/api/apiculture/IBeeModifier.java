// Stands in for Forestry 4's bee modifier.
package forestry.api.apiculture;

public interface IBeeModifier {
}
