// Stands in for Forestry 4's alveary component, with its bee modifier and bee listener kinds.
package forestry.api.multiblock;

public interface IAlvearyComponent extends IMultiblockComponent {
	interface BeeModifier extends IAlvearyComponent {
	}

	interface BeeListener extends IAlvearyComponent {
	}
}
