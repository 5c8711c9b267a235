/*
 * Defines a model where every observed count is Poisson with one shared mean alpha, and alpha has
 * an Exponential(0.1) prior. Builder.build resolves xs first, defaulting to the fixed counts 12
 * and 32, then alpha, defaulting to a latent real. components() emits the prior first, followed by
 * one Poisson per element of xs.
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
import blang.types.internals.RealScalar;

import ca.ubc.stat.blang.StaticJavaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public class First implements Model {
  
  public static class Builder implements ModelBuilder {
    private boolean fromCommandLine = false;
    
    @Arg public Optional<List<IntVar>> xs;
    @Arg public Optional<RealVar> alpha;
    
    public Builder setXs(List<IntVar> xs) {
      this.xs = Optional.of(xs);
      return this;
    }
    public Builder setAlpha(RealVar alpha) {
      this.alpha = Optional.of(alpha);
      return this;
    }
    @Override
    public First build() {
      List<IntVar> xs = (this.xs != null && this.xs.isPresent()) ? this.xs.get() : First.fixedXs();
      RealVar alpha = (this.alpha != null && this.alpha.isPresent()) ? this.alpha.get() : First.latentAlpha(xs);
      return new First(xs, alpha);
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
  
  private final RealVar alpha;
  public RealVar getAlpha() {
    return alpha;
  }
  
  public static void main(String[] arguments) {
    StaticJavaUtils.callRunner(Builder.class, arguments);
  }
  
  private static RealVar exponentialAlpha(List<IntVar> xs, RealVar alpha) {
    return alpha;
  }
  
  private static RealVar constantTenth() {
    return new RealConstant(0.1);
  }
  
  public static class AlphaRateSupplier implements Supplier<RealVar> {
    @Override public RealVar get() {
      return First.constantTenth();
    }
    
    @Override public String toString() {
      return "0.1";
    }
  }
  
  /**
   * Iterates the list itself, so the number of Poisson components equals xs.size(). An empty xs
   * leaves only the prior.
   */
  private static Iterable<IntVar> xsIterable(List<IntVar> xs, RealVar alpha) {
    return xs;
  }
  
  private static IntVar poissonX(final IntVar x, List<IntVar> xs, RealVar alpha) {
    return x;
  }
  
  /**
   * The mean is alpha itself, so every count shares the same latent rate.
   */
  private static RealVar poissonMean(RealVar alpha) {
    return alpha;
  }
  
  /**
   * Returns the same alpha object on every get call, so the Poisson sees whatever value alpha
   * currently holds.
   */
  public static class PoissonMeanSupplier implements Supplier<RealVar> {
    private final RealVar alpha;
    
    @Override public RealVar get() {
      return First.poissonMean(alpha);
    }
    
    @Override public String toString() {
      return "alpha";
    }
    
    public PoissonMeanSupplier(RealVar alpha) {
      this.alpha = alpha;
    }
  }
  
  private static List<IntVar> fixedXs() {
    final List<IntVar> fixed = StaticUtils.fixedIntList(new int[]{12, 32});
    return fixed;
  }
  
  private static RealVar latentAlpha(List<IntVar> xs) {
    final RealScalar latent = StaticUtils.latentReal();
    return latent;
  }
  
  public First(@DeboxedName("xs") List<IntVar> xs, @DeboxedName("alpha") RealVar alpha) {
    this.xs = xs;
    this.alpha = alpha;
    
  }
  
  /**
   * For xs of 12 and 32 this returns three components: Exponential on alpha, then a Poisson on 12
   * and a Poisson on 32, both with mean alpha.
   */
  @Override public Collection<ModelComponent> components() {
    ArrayList<ModelComponent> components = new ArrayList<ModelComponent>();
    components.add(new Exponential(exponentialAlpha(xs, alpha), new AlphaRateSupplier()) /* Distribution */);
    for (final IntVar x : xsIterable(xs, alpha)) {
      components.add(
        new Poisson(poissonX(x, xs, alpha), new PoissonMeanSupplier(alpha)) /* Distribution */);
    }
    return components;
  }
}
