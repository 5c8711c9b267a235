/*
 * Builds the First, Second and Both models from fixed counts and constant rates and means, then
 * checks each model's components in two ways: their runtime classes in iteration order, and their
 * summed log density against closed forms for an Exponential with rate 0.1 and for a Poisson.
 * Components read latent values when logDensity runs, so one collection can be scored again after
 * a shared variable changes.
 */
package ex.hole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import blang.core.IntVar;
import blang.core.ModelComponent;
import blang.core.RealConstant;
import blang.core.RealVar;
import blang.distributions.Bernoulli;
import blang.distributions.Exponential;
import blang.distributions.Poisson;
import blang.types.StaticUtils;
import blang.types.internals.IntScalar;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ModelsTest {
  /**
   * Keeps the collection's iteration order, so comparing with an expected list also checks the
   * order of the components.
   */
  private static List<Class<?>> classes(Collection<ModelComponent> components) {
    return Arrays.asList(components.stream().map(Object::getClass).toArray(Class<?>[]::new));
  }

  /**
   * A single factor at negative infinity makes the whole sum negative infinity.
   */
  private static double logDensity(Collection<ModelComponent> components) {
    return components.stream().mapToDouble(ModelComponent::logDensity).sum();
  }

  /**
   * At x = 2 this is ln 0.1 − 0.2 ≈ −2.503.
   */
  private static double logExponential(double x) {
    return Math.log(0.1) - 0.1 * x;
  }

  private static double logPoisson(int x, double mean) {
    double logFactorial = 0;
    // Starts at 2 because ln 1 adds nothing; for x of 0 or 1 the loop never runs and ln x! stays
    // 0.
    for (int k = 2; k <= x; k++) {
      logFactorial += Math.log(k);
    }
    // For x = 4 and mean = 5: 6.438 − 5 − 3.178 ≈ −1.740.
    return x * Math.log(mean) - mean - logFactorial;
  }

  @Test public void componentsComeInTheOrderTheCommentsGive() {
    List<IntVar> xs = StaticUtils.fixedIntList(1, 4);
    assertEquals(Arrays.asList(Exponential.class, Poisson.class, Poisson.class),
        classes(new First.Builder().setXs(xs).build().components()));
    assertEquals(Arrays.asList(Exponential.class),
        classes(new First.Builder().setXs(StaticUtils.fixedIntList()).build().components()));

    List<RealVar> betas = Arrays.asList(new RealConstant(3), new RealConstant(5));
    // The cast lets get(3) pick a component by position.
    List<ModelComponent> second =
        (List<ModelComponent>) new Second.Builder().setXs(xs).setBetas(betas).build().components();
    assertEquals(Arrays.asList(Exponential.class, Poisson.class, Exponential.class, Poisson.class),
        classes(second));
    // The fourth component must score the second count, 4, against the second beta, 5.
    assertEquals(logPoisson(4, 5), second.get(3).logDensity(), 1e-9);

    assertEquals(Arrays.asList(Bernoulli.class, Exponential.class, Exponential.class,
        Exponential.class, Poisson.class, Poisson.class),
        classes(new Both.Builder().build().components()));
  }

  @Test public void bothPoissonMeansFollowIndic() {
    IntScalar indic = new IntScalar(0);
    // indic is kept so that setting it later changes what these same components read.
    Collection<ModelComponent> components = new Both.Builder().setIndic(indic)
        .setAlpha(new RealConstant(2))
        .setBetas(Arrays.asList(new RealConstant(3), new RealConstant(5)))
        .setXs(StaticUtils.fixedIntList(1, 4)).build().components();
    // ln 0.5 holds for indic at 0 or at 1, so one prior sum serves both checks: −0.693 − 6.908 −
    // 1.0 ≈ −8.601.
    double priors = Math.log(0.5) + logExponential(2) + logExponential(3) + logExponential(5);
    assertEquals(priors + logPoisson(1, 2) + logPoisson(4, 2), logDensity(components), 1e-9);
    indic.set(1);
    assertEquals(priors + logPoisson(1, 3) + logPoisson(4, 5), logDensity(components), 1e-9);
    indic.set(2);
    // 2 lies outside the Bernoulli's support; a delta of 0 works because JUnit treats equal
    // infinities as equal.
    assertEquals(Double.NEGATIVE_INFINITY, logDensity(components), 0);
  }

  @Test public void secondWithOneCountThrows() {
    Second model = new Second.Builder().setXs(StaticUtils.fixedIntList(4)).build();
    // build() must succeed, and the exception is expected only when components() runs.
    assertThrows(IndexOutOfBoundsException.class, model::components);
  }
}
