// Stands in for Forestry's data that a bee effect keeps between runs.
package forestry.api.genetics;

public interface IEffectData {
}
