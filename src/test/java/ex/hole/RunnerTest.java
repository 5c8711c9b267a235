/*
 * Runs each model's main with standard output captured and reads the printed lines as posterior
 * means by name. It compares those means with conjugate closed forms within a 3% relative
 * tolerance, and checks that bad arguments fail with a message naming the option or value.
 */
package ex.hole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.special.Gamma;
import org.junit.Test;

public class RunnerTest {
  /** What a program prints, as the posterior mean of each name. */
  private static Map<String, Double> run(Consumer<String[]> main, String... arguments) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The finally block restores the real stream even if main throws, so later tests print
    // normally.
    System.setOut(new PrintStream(printed));
    try {
      main.accept(arguments);
    } finally {
      System.setOut(out);
    }
    Map<String, Double> means = new HashMap<>();
    for (String line : printed.toString().split("\n")) {
      // trim drops any carriage return that a platform line separator leaves before the split on a
      // space.
      String[] parts = line.trim().split(" ");
      means.put(parts[0], Double.parseDouble(parts[1]));
    }
    return means;
  }

  /** The posterior mean of a Poisson mean with an Exponential(0.1) prior. */
  private static double posteriorMean(int... counts) {
    int sum = 0;
    for (int count : counts) {
      sum += count;
    }
    // An Exponential(0.1) prior is a Gamma with shape 1 and rate 0.1, so the posterior is Gamma(1
    // + sum, 0.1 + n); for counts 3, 5 and 7 the mean is 16 / 3.1 ≈ 5.161.
    return (1.0 + sum) / (0.1 + counts.length);
  }

  private static void assertNear(double expected, double actual) {
    // The tolerance scales with the expected value, which must therefore be positive.
    assertEquals(expected, actual, 0.03 * expected);
  }

  @Test public void firstSharesOneMean() {
    Map<String, Double> means = run(First::main, "--model.xs", "3", "5", "7");
    assertEquals(1, means.size());
    assertNear(posteriorMean(3, 5, 7), means.get("alpha"));
  }

  @Test public void secondGivesEachCountItsOwnMean() {
    // Three counts give only two expected latents: betas[0] ≈ 5 / 1.1 ≈ 4.545 from the count 4
    // alone, and betas[1] ≈ 10 / 1.1 ≈ 9.091 from 9 alone.
    Map<String, Double> means = run(Second::main, "--model.xs", "4", "9", "100");
    assertEquals(2, means.size());
    assertNear(posteriorMean(4), means.get("betas[0]"));
    assertNear(posteriorMean(9), means.get("betas[1]"));
  }

  @Test public void bothComparesTheTwoModels() {
    // Log marginal likelihoods of the counts 12 and 32, less the log of 12! 32! that both share.
    double shared = Math.log(0.1) + Gamma.logGamma(45) - 45 * Math.log(2.1)
        - Gamma.logGamma(13) - Gamma.logGamma(33);
    // Integrating out each beta cancels that count's factorial and leaves 0.1 / 1.1^(count + 1),
    // so the exponent is 13 + 33 = 46.
    double own = 2 * Math.log(0.1) - 46 * Math.log(1.1);
    Map<String, Double> means = run(Both::main);
    // The mean of indic estimates P(indic = 1); here shared − own ≈ −2.93, which gives about 0.95.
    assertEquals(1 / (1 + Math.exp(shared - own)), means.get("indic"), 0.03);
    assertTrue(means.containsKey("betas[1]"));
  }

  @Test public void wrongArgumentsAreNamed() {
    assertTrue(assertThrows(IllegalArgumentException.class,
        () -> First.main(new String[] {"--model.beta", "3"})).getMessage().contains("--model.beta"));
    assertTrue(assertThrows(IllegalArgumentException.class,
        () -> Second.main(new String[] {"--model.xs", "4", "x"})).getMessage().contains("'x'"));
  }
}
