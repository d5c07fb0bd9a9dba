// Stands in for Forestry 3's bee listener.
package forestry.api.apiculture;

public interface IBeeListener {
}
