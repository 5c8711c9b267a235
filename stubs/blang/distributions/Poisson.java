// Stand-in for the SDK type blang.distributions.Poisson: the realization is a Poisson count with
// the given mean.
package blang.distributions;

import blang.core.IntVar;
import blang.core.ModelComponent;
import blang.core.RealVar;

import java.util.function.Supplier;

import org.apache.commons.math3.distribution.PoissonDistribution;

public class Poisson implements ModelComponent {
  private final IntVar realization;
  private final Supplier<RealVar> mean;

  public Poisson(IntVar realization, Supplier<RealVar> mean) {
    this.realization = realization;
    this.mean = mean;
  }

  @Override public double logDensity() {
    double meanValue = mean.get().doubleValue();
    if (!(meanValue > 0)) {
      return Double.NEGATIVE_INFINITY;
    }
    return new PoissonDistribution(null, meanValue, PoissonDistribution.DEFAULT_EPSILON,
        PoissonDistribution.DEFAULT_MAX_ITERATIONS).logProbability(realization.intValue());
  }
}
