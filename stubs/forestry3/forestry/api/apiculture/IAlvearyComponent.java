// Stands in for Forestry 3's alveary component.
package forestry.api.apiculture;

public interface IAlvearyComponent {
}
