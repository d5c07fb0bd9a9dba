// Stands in for Forestry 4's leaf icon provider.
package forestry.api.arboriculture;

public interface ILeafIconProvider {
}
