// Stand-in for the SDK type blang.core.RealVar: a real-valued variable.
package blang.core;

public interface RealVar {
  double doubleValue();
}
