// Stands in for Forestry 4's multiblock component.
package forestry.api.multiblock;

public interface IMultiblockComponent {
}
