// Stand-in for the SDK type blang.distributions.Exponential: the realization has an Exponential
// distribution with the given rate.
package blang.distributions;

import blang.core.ModelComponent;
import blang.core.RealVar;

import java.util.function.Supplier;

import org.apache.commons.math3.distribution.ExponentialDistribution;

public class Exponential implements ModelComponent {
  private final RealVar realization;
  private final Supplier<RealVar> rate;

  public Exponential(RealVar realization, Supplier<RealVar> rate) {
    this.realization = realization;
    this.rate = rate;
  }

  @Override public double logDensity() {
    double rateValue = rate.get().doubleValue();
    if (!(rateValue > 0)) {
      return Double.NEGATIVE_INFINITY;
    }
    return new ExponentialDistribution(null, 1.0 / rateValue).logDensity(realization.doubleValue());
  }
}
