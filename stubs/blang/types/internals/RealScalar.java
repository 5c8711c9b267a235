// Stand-in for the SDK type blang.types.internals.RealScalar: a latent real whose value is set by
// the sampler.
package blang.types.internals;

import blang.core.RealVar;

public class RealScalar implements RealVar {
  private double value;

  public RealScalar(double value) {
    this.value = value;
  }

  public void set(double value) {
    this.value = value;
  }

  @Override public double doubleValue() {
    return value;
  }
}
