/*
 * Defines a model in which a binary indicator decides, for both observed counts together, whether
 * their Poisson rate is the shared alpha or each count's own beta. Builder.build fills every
 * variable left unset with a default in the order indic, alpha, betas, xs, then hands all four to
 * the constructor. components() lists a Bernoulli(0.5) for indic, Exponential(0.1) priors for
 * alpha and each beta, and one Poisson per count. Betas and xs are read together at indices 0 and
 * 1, so both lists need at least two elements.
 */
package ex.hole;

import blang.core.BlangExtensions;
import blang.core.DeboxedName;
import blang.core.IntVar;
import blang.core.Model;
import blang.core.ModelBuilder;
import blang.core.ModelComponent;
import blang.core.RealConstant;
import blang.core.RealVar;
import blang.distributions.Bernoulli;
import blang.distributions.Exponential;
import blang.distributions.Poisson;
import blang.inits.Arg;
import blang.inits.DesignatedConstructor;
import blang.types.StaticUtils;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import ca.ubc.stat.blang.StaticJavaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.xtext.xbase.lib.IntegerRange;

public class Both implements Model {
  
  public static class Builder implements ModelBuilder {
    private boolean fromCommandLine = false;
    
    @Arg public Optional<IntVar> indic;
    @Arg public Optional<RealVar> alpha;
    @Arg public Optional<List<RealVar>> betas;
    @Arg public Optional<List<IntVar>> xs;
    
    public Builder setIndic(IntVar indic) {
      this.indic = Optional.of(indic);
      return this;
    }
    public Builder setAlpha(RealVar alpha) {
      this.alpha = Optional.of(alpha);
      return this;
    }
    public Builder setBetas(List<RealVar> betas) {
      this.betas = Optional.of(betas);
      return this;
    }
    public Builder setXs(List<IntVar> xs) {
      this.xs = Optional.of(xs);
      return this;
    }
    @Override
    public Both build() {
      // The defaults must resolve in this order because each default factory takes the variables
      // resolved before it. For example, with nothing set, indic and alpha become latent scalars,
      // betas a two-entry latent list and xs the fixed counts 12 and 32.
      IntVar indic = (this.indic != null && this.indic.isPresent()) ? this.indic.get() : Both.latentIndic();
      RealVar alpha = (this.alpha != null && this.alpha.isPresent()) ? this.alpha.get() : Both.latentAlpha(indic);
      List<RealVar> betas = (this.betas != null && this.betas.isPresent()) ? this.betas.get() : Both.latentBetas(indic, alpha);
      List<IntVar> xs = (this.xs != null && this.xs.isPresent()) ? this.xs.get() : Both.fixedXs(indic, alpha, betas);
      return new Both(indic, alpha, betas, xs);
    }
  }
  
  @DesignatedConstructor
  public static Builder builderFromCommandLine() {
    Builder result = new Builder();
    result.fromCommandLine = true;
    return result;
  }
  
  private final IntVar indic;
  public IntVar getIndic() {
    return indic;
  }
  
  private final RealVar alpha;
  public RealVar getAlpha() {
    return alpha;
  }
  
  private final List<RealVar> betas;
  public List<RealVar> getBetas() {
    return betas;
  }
  
  private final List<IntVar> xs;
  public List<IntVar> getXs() {
    return xs;
  }
  
  /**
   * Passes Builder.class and the raw arguments to the runner, so the model's variables come from
   * the parsed options.
   */
  public static void main(String[] arguments) {
    StaticJavaUtils.callRunner(Builder.class, arguments);
  }
  
  private static IntVar bernoulliIndic(IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    return indic;
  }
  
  private static RealVar constantHalf() {
    return new RealConstant(0.5);
  }
  
  /**
   * Supplies the fixed success probability 0.5 for the indicator, and toString reports the same
   * value as text.
   */
  public static class IndicProbabilitySupplier implements Supplier<RealVar> {
    @Override public RealVar get() {
      return Both.constantHalf();
    }
    
    @Override public String toString() {
      return "0.5";
    }
  }
  
  private static RealVar exponentialAlpha(IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    return alpha;
  }
  
  private static RealVar constantTenth() {
    return new RealConstant(0.1);
  }
  
  public static class AlphaRateSupplier implements Supplier<RealVar> {
    @Override public RealVar get() {
      return Both.constantTenth();
    }
    
    @Override public String toString() {
      return "0.1";
    }
  }
  
  /**
   * IntegerRange includes both ends, so this yields indices 0 and 1, giving one Exponential prior
   * per beta. If betas has fewer than two entries, betas.get throws.
   */
  private static Iterable<Integer> exponentialIndexRange(IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    final IntegerRange range = new IntegerRange(0, 1);
    return range;
  }
  
  private static RealVar exponentialBetaAt(final int i, IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    final RealVar element = betas.get(i);
    return element;
  }
  
  private static RealVar betaRate() {
    return new RealConstant(0.1);
  }
  
  public static class BetaRateSupplier implements Supplier<RealVar> {
    @Override public RealVar get() {
      return Both.betaRate();
    }
    
    @Override public String toString() {
      return "0.1";
    }
  }
  
  private static Iterable<Integer> poissonIndexRange(IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    final IntegerRange range = new IntegerRange(0, 1);
    return range;
  }
  
  private static RealVar poissonBetaAt(final int i, IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    final RealVar element = betas.get(i);
    return element;
  }
  
  private static IntVar poissonXAt(final int i, IntVar indic, RealVar alpha, List<RealVar> betas, List<IntVar> xs) {
    final IntVar element = xs.get(i);
    return element;
  }
  
  /**
   * Picks the rate from the indicator's current value. For example, with indic 0 and alpha 2.5,
   * both counts get rate 2.5. With indic 1 and betas 4.0 and 9.0, count 0 gets 4.0 and count 1
   * gets 9.0.
   */
  private static RealVar poissonRate(final RealVar beta, RealVar alpha, IntVar indic) {
    RealVar rate;
    if (BlangExtensions.operator_equals(indic, 0)) {
      rate = alpha;
    } else {
      rate = beta;
    }
    return rate;
  }
  
  /**
   * Holds the variables rather than a number, so each get call re-reads indic and returns
   * whichever rate it selects at that moment.
   */
  public static class PoissonRateSupplier implements Supplier<RealVar> {
    private final RealVar beta;
    
    private final RealVar alpha;
    
    private final IntVar indic;
    
    @Override public RealVar get() {
      return Both.poissonRate(beta, alpha, indic);
    }
    
    @Override public String toString() {
      return "if (indic == 0) alpha else beta";
    }
    
    public PoissonRateSupplier(RealVar beta, RealVar alpha, IntVar indic) {
      this.beta = beta;
      this.alpha = alpha;
      this.indic = indic;
    }
  }
  
  private static IntVar latentIndic() {
    final IntScalar latent = StaticUtils.latentInt();
    return latent;
  }
  
  private static RealVar latentAlpha(IntVar indic) {
    final RealScalar latent = StaticUtils.latentReal();
    return latent;
  }
  
  /**
   * Two latent reals, one for each of the two indices walked in components().
   */
  private static List<RealVar> latentBetas(IntVar indic, RealVar alpha) {
    final List<RealVar> latents = StaticUtils.latentRealList(2);
    return latents;
  }
  
  /**
   * Used when xs is not supplied, and its two entries line up with the two betas.
   */
  private static List<IntVar> fixedXs(IntVar indic, RealVar alpha, List<RealVar> betas) {
    final List<IntVar> fixed = StaticUtils.fixedIntList(new int[]{12, 32});
    return fixed;
  }
  
  public Both(@DeboxedName("indic") IntVar indic, @DeboxedName("alpha") RealVar alpha, @DeboxedName("betas") List<RealVar> betas, @DeboxedName("xs") List<IntVar> xs) {
    this.indic = indic;
    this.alpha = alpha;
    this.betas = betas;
    this.xs = xs;
    
  }
  
  /**
   * Builds a new list on each call, ordered as indicator prior, alpha prior, beta priors for
   * indices 0 and 1, then the Poisson terms for xs at 0 and 1.
   */
  @Override public Collection<ModelComponent> components() {
    ArrayList<ModelComponent> components = new ArrayList<ModelComponent>();
    components.add(new Bernoulli(bernoulliIndic(indic, alpha, betas, xs), new IndicProbabilitySupplier()) /* Distribution */);
    components.add(new Exponential(exponentialAlpha(indic, alpha, betas, xs), new AlphaRateSupplier()) /* Distribution */);
    for (final Integer i : exponentialIndexRange(indic, alpha, betas, xs)) {
      components.add(
        new Exponential(exponentialBetaAt(i, indic, alpha, betas, xs), new BetaRateSupplier()) /* Distribution */);
    }
    for (final Integer i : poissonIndexRange(indic, alpha, betas, xs)) {
      // The beta for index i is captured here together with alpha and indic, so the supplier can
      // switch between them later.
      final RealVar beta = poissonBetaAt(i, indic, alpha, betas, xs);
      components.add(
        new Poisson(poissonXAt(i, indic, alpha, betas, xs), new PoissonRateSupplier(beta, alpha, indic)) /* Distribution */);
    }
    return components;
  }
}
