// Stands in for Binnie Core's machine package.
package binnie.core.machines;

public class MachinePackage {
}
