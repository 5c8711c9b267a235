// Stand-in for the SDK type blang.core.ModelComponent: one factor of a model's joint density.
package blang.core;

public interface ModelComponent {
  /** The log density of the current values of the variables this component reads. */
  double logDensity();
}
