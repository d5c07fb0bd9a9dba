// Stands in for Forestry's kinds of tree germling.
package forestry.api.arboriculture;

public enum EnumGermlingType {
	POLLEN
}
