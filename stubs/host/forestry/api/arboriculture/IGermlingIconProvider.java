// Stands in for Forestry 4's germling icon provider.
package forestry.api.arboriculture;

public interface IGermlingIconProvider {
}
