// Stands in for Forestry 4's multiblock logic.
package forestry.api.multiblock;

public interface IMultiblockLogic {
}
