// Stand-in for the SDK type blang.core.BlangExtensions: operators of the modelling language.
package blang.core;

public class BlangExtensions {
  public static boolean operator_equals(IntVar variable, int value) {
    return variable.intValue() == value;
  }
}
