// Stand-in for the SDK type blang.core.IntVar: an integer-valued variable.
package blang.core;

public interface IntVar {
  int intValue();
}
