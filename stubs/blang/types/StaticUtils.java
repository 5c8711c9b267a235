// Stand-in for the SDK type blang.types.StaticUtils: makes observed and latent variables.
package blang.types;

import blang.core.IntVar;
import blang.core.RealVar;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import java.util.ArrayList;
import java.util.List;

public class StaticUtils {
  /** Observed integers: their values never change. */
  public static List<IntVar> fixedIntList(int... values) {
    List<IntVar> result = new ArrayList<>();
    for (int value : values) {
      result.add(() -> value);
    }
    return result;
  }

  /** A latent real, starting at 1 so that rates and means begin inside their support. */
  public static RealScalar latentReal() {
    return new RealScalar(1.0);
  }

  public static IntScalar latentInt() {
    return new IntScalar(0);
  }

  public static List<RealVar> latentRealList(int size) {
    List<RealVar> result = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      result.add(latentReal());
    }
    return result;
  }
}
