// Stands in for Forestry's vector of three ints.
package forestry.core.utils.vect;

public interface IVect {
}
