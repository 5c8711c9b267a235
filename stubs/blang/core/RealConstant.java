// Stand-in for the SDK type blang.core.RealConstant: a real value that never changes.
package blang.core;

public class RealConstant implements RealVar {
  private final double value;

  public RealConstant(double value) {
    this.value = value;
  }

  @Override public double doubleValue() {
    return value;
  }
}
