// Stand-in for the SDK type blang.distributions.Bernoulli: the realization is 1 with the given
// probability and 0 otherwise.
package blang.distributions;

import blang.core.IntVar;
import blang.core.ModelComponent;
import blang.core.RealVar;

import java.util.function.Supplier;

import org.apache.commons.math3.distribution.BinomialDistribution;

public class Bernoulli implements ModelComponent {
  private final IntVar realization;
  private final Supplier<RealVar> probability;

  public Bernoulli(IntVar realization, Supplier<RealVar> probability) {
    this.realization = realization;
    this.probability = probability;
  }

  @Override public double logDensity() {
    double p = probability.get().doubleValue();
    if (!(p >= 0 && p <= 1)) {
      return Double.NEGATIVE_INFINITY;
    }
    return new BinomialDistribution(null, 1, p).logProbability(realization.intValue());
  }
}
