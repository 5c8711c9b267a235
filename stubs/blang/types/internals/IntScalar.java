// Stand-in for the SDK type blang.types.internals.IntScalar: a latent integer whose value is set
// by the sampler.
package blang.types.internals;

import blang.core.IntVar;

public class IntScalar implements IntVar {
  private int value;

  public IntScalar(int value) {
    this.value = value;
  }

  public void set(int value) {
    this.value = value;
  }

  @Override public int intValue() {
    return value;
  }
}
