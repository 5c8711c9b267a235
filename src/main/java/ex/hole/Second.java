/*
 * Defines a model where each of two observed counts has its own Poisson mean beta, and each beta
 * has an Exponential(0.1) prior, so no parameter is shared between counts. Builder.build resolves
 * xs first, defaulting to the counts 12 and 32, then betas, defaulting to two latent reals.
 * components() walks indices 0 and 1 and adds, for each index, the beta prior followed by its
 * Poisson likelihood.
 */
package ex.hole;

import blang.core.DeboxedName;
import blang.core.IntVar;
import blang.core.Model;
import blang.core.ModelBuilder;
import blang.core.ModelComponent;
import blang.core.RealConstant;
import blang.core.RealVar;
import blang.distributions.Exponential;
import blang.distributions.Poisson;
import blang.inits.Arg;
import blang.inits.DesignatedConstructor;
import blang.types.StaticUtils;

import ca.ubc.stat.blang.StaticJavaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.xtext.xbase.lib.IntegerRange;

public class Second implements Model {
  
  public static class Builder implements ModelBuilder {
    private boolean fromCommandLine = false;
    
    @Arg public Optional<List<IntVar>> xs;
    @Arg public Optional<List<RealVar>> betas;
    
    public Builder setXs(List<IntVar> xs) {
      this.xs = Optional.of(xs);
      return this;
    }
    public Builder setBetas(List<RealVar> betas) {
      this.betas = Optional.of(betas);
      return this;
    }
    @Override
    public Second build() {
      List<IntVar> xs = (this.xs != null && this.xs.isPresent()) ? this.xs.get() : Second.fixedXs();
      List<RealVar> betas = (this.betas != null && this.betas.isPresent()) ? this.betas.get() : Second.latentBetas(xs);
      return new Second(xs, betas);
    }
  }
  
  @DesignatedConstructor
  public static Builder builderFromCommandLine() {
    Builder result = new Builder();
    result.fromCommandLine = true;
    return result;
  }
  
  private final List<IntVar> xs;
  public List<IntVar> getXs() {
    return xs;
  }
  
  private final List<RealVar> betas;
  public List<RealVar> getBetas() {
    return betas;
  }
  
  public static void main(String[] arguments) {
    StaticJavaUtils.callRunner(Builder.class, arguments);
  }
  
  /**
   * IntegerRange includes both ends, so this gives indices 0 and 1 whatever the list sizes are.
   * Both xs and betas need at least two elements or get throws, and elements past index 1 get no
   * component.
   */
  private static Iterable<Integer> indexRange(List<IntVar> xs, List<RealVar> betas) {
    final IntegerRange range = new IntegerRange(0, 1);
    return range;
  }
  
  private static RealVar exponentialBetaAt(final int i, List<IntVar> xs, List<RealVar> betas) {
    final RealVar element = betas.get(i);
    return element;
  }
  
  private static RealVar constantTenth() {
    return new RealConstant(0.1);
  }
  
  public static class BetaRateSupplier implements Supplier<RealVar> {
    @Override public RealVar get() {
      return Second.constantTenth();
    }
    
    @Override public String toString() {
      return "0.1";
    }
  }
  
  private static RealVar poissonBetaAt(final int i, List<IntVar> xs, List<RealVar> betas) {
    final RealVar element = betas.get(i);
    return element;
  }
  
  private static IntVar poissonXAt(final int i, List<IntVar> xs, List<RealVar> betas) {
    final IntVar element = xs.get(i);
    return element;
  }
  
  /**
   * The Poisson mean for count i is beta i itself, with no transformation.
   */
  private static RealVar poissonMean(final RealVar beta) {
    return beta;
  }
  
  /**
   * Keeps the beta variable for its own index, so each Poisson reads its own mean rather than a
   * shared one.
   */
  public static class PoissonMeanSupplier implements Supplier<RealVar> {
    private final RealVar beta;
    
    @Override public RealVar get() {
      return Second.poissonMean(beta);
    }
    
    @Override public String toString() {
      return "beta";
    }
    
    public PoissonMeanSupplier(RealVar beta) {
      this.beta = beta;
    }
  }
  
  private static List<IntVar> fixedXs() {
    final List<IntVar> fixed = StaticUtils.fixedIntList(new int[]{12, 32});
    return fixed;
  }
  
  /**
   * Two latent reals, one for each index produced by indexRange.
   */
  private static List<RealVar> latentBetas(List<IntVar> xs) {
    final List<RealVar> latents = StaticUtils.latentRealList(2);
    return latents;
  }
  
  public Second(@DeboxedName("xs") List<IntVar> xs, @DeboxedName("betas") List<RealVar> betas) {
    this.xs = xs;
    this.betas = betas;
    
  }
  
  /**
   * Components are interleaved per index. With the default data the order is Exponential on beta
   * 0, Poisson on 12 with mean beta 0, Exponential on beta 1, then Poisson on 32 with mean beta 1.
   */
  @Override public Collection<ModelComponent> components() {
    ArrayList<ModelComponent> components = new ArrayList<ModelComponent>();
    for (final Integer i : indexRange(xs, betas)) {
      components.add(
        new Exponential(exponentialBetaAt(i, xs, betas), new BetaRateSupplier()) /* Distribution */);
      // This is fetched separately from the prior's beta but at the same index, so the prior and
      // the likelihood refer to the same variable.
      final RealVar beta = poissonBetaAt(i, xs, betas);
      components.add(
        new Poisson(poissonXAt(i, xs, betas), new PoissonMeanSupplier(beta)) /* Distribution */);
    }
    return components;
  }
}
