// Stand-in for the SDK type ca.ubc.stat.blang.StaticJavaUtils: the start of a model's program. It
// reads the command line into the model's builder, samples the posterior by MCMC (slice sampling
// for latent reals, Metropolis for latent integers, one variable at a time) and prints the
// posterior mean of each latent variable.
package ca.ubc.stat.blang;

import blang.core.DeboxedName;
import blang.core.IntVar;
import blang.core.Model;
import blang.core.ModelBuilder;
import blang.core.ModelComponent;
import blang.core.RealConstant;
import blang.inits.Arg;
import blang.inits.DesignatedConstructor;
import blang.types.StaticUtils;
import blang.types.internals.IntScalar;
import blang.types.internals.RealScalar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

public class StaticJavaUtils {
  private static final String PREFIX = "--model.";
  private static final long SEED = 1;
  private static final int BURN_IN = 1000;
  private static final int SWEEPS = 50000;
  private static final double SLICE_WIDTH = 1.0;
  private static final int SLICE_MAX_STEPS = 200;

  /**
   * Only options starting with --model. are read here, and posterior means are printed to standard
   * output, unlike Blang's runner, which takes further options such as --engine and writes its
   * samples to files in a results folder.
   */
  public static void callRunner(Class<?> builderClass, String[] arguments) {
    try {
      ModelBuilder builder = builderFromCommandLine(builderClass);
      readArguments(builder, arguments);
      Model model = builder.build();
      List<Latent> latents = latents(model);
      sample(model.components(), latents);
      for (Latent latent : latents) {
        System.out.println(String.format(Locale.ROOT, "%s %.4f", latent.name, latent.sum / SWEEPS));
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static ModelBuilder builderFromCommandLine(Class<?> builderClass)
      throws ReflectiveOperationException {
    for (Method method : builderClass.getEnclosingClass().getMethods()) {
      if (method.isAnnotationPresent(DesignatedConstructor.class)) {
        return (ModelBuilder) method.invoke(null);
      }
    }
    throw new IllegalStateException("No @DesignatedConstructor for " + builderClass.getName());
  }

  private static void readArguments(ModelBuilder builder, String[] arguments)
      throws ReflectiveOperationException {
    int i = 0;
    while (i < arguments.length) {
      String option = arguments[i++];
      if (!option.startsWith(PREFIX)) {
        throw new IllegalArgumentException("Unexpected argument: " + option);
      }
      List<String> values = new ArrayList<>();
      while (i < arguments.length && !arguments[i].startsWith("--")) {
        values.add(arguments[i++]);
      }
      Field field = argField(builder.getClass(), option);
      field.set(builder, Optional.of(parse(field, option, values)));
    }
  }

  private static Field argField(Class<?> builderClass, String option) {
    for (Field field : builderClass.getFields()) {
      if (option.equals(PREFIX + field.getName()) && field.isAnnotationPresent(Arg.class)) {
        return field;
      }
    }
    throw new IllegalArgumentException("Unknown argument: " + option);
  }

  /** The values of an Optional field: a List of observed variables, or exactly one of them. */
  private static Object parse(Field field, String option, List<String> values) {
    Type type = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    if (type instanceof ParameterizedType) {
      Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
      List<Object> list = new ArrayList<>();
      for (String value : values) {
        list.add(observed(elementType, option, value));
      }
      return list;
    }
    if (values.size() != 1) {
      throw new IllegalArgumentException(option + " takes one value, not " + values.size());
    }
    return observed(type, option, values.get(0));
  }

  private static Object observed(Type type, String option, String value) {
    try {
      if (type == IntVar.class) {
        return StaticUtils.fixedIntList(Integer.parseInt(value)).get(0);
      }
      return new RealConstant(Double.parseDouble(value));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Value '" + value + "' of " + option + " is not a number");
    }
  }

  private static class Latent {
    final String name;
    final Object variable;
    double sum;

    Latent(String name, Object variable) {
      this.name = name;
      this.variable = variable;
    }

    double value() {
      return variable instanceof RealScalar
          ? ((RealScalar) variable).doubleValue() : ((IntScalar) variable).intValue();
    }
  }

  /** The latent variables among the constructor's parameters, in its order, lists element-wise. */
  private static List<Latent> latents(Model model) throws ReflectiveOperationException {
    List<Latent> result = new ArrayList<>();
    for (Constructor<?> constructor : model.getClass().getConstructors()) {
      for (Parameter parameter : constructor.getParameters()) {
        DeboxedName deboxedName = parameter.getAnnotation(DeboxedName.class);
        if (deboxedName == null) {
          continue;
        }
        String name = deboxedName.value();
        Object value = model.getClass()
            .getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
            .invoke(model);
        if (value instanceof List) {
          List<?> list = (List<?>) value;
          for (int i = 0; i < list.size(); i++) {
            addIfLatent(result, name + "[" + i + "]", list.get(i));
          }
        } else {
          addIfLatent(result, name, value);
        }
      }
    }
    return result;
  }

  private static void addIfLatent(List<Latent> latents, String name, Object variable) {
    if (variable instanceof RealScalar || variable instanceof IntScalar) {
      latents.add(new Latent(name, variable));
    }
  }

  private static void sample(Collection<ModelComponent> components, List<Latent> latents) {
    if (latents.isEmpty()) {
      return;
    }
    double current = logDensity(components);
    if (current == Double.NEGATIVE_INFINITY) {
      throw new IllegalStateException("The model has zero density at its initial values");
    }
    Random random = new Random(SEED);
    for (int sweep = 0; sweep < BURN_IN + SWEEPS; sweep++) {
      for (Latent latent : latents) {
        if (latent.variable instanceof RealScalar) {
          current = sliceUpdate((RealScalar) latent.variable, current, components, random);
        } else {
          current = metropolisUpdate((IntScalar) latent.variable, current, components, random);
        }
        if (sweep >= BURN_IN) {
          latent.sum += latent.value();
        }
      }
    }
  }

  private static double logDensity(Collection<ModelComponent> components) {
    double sum = 0;
    for (ModelComponent component : components) {
      sum += component.logDensity();
    }
    return sum;
  }

  private static double logDensityAt(RealScalar variable, double value,
      Collection<ModelComponent> components) {
    variable.set(value);
    return logDensity(components);
  }

  /**
   * Slice sampling with stepping out and shrinkage, from the model's current log density; the
   * variable ends at the accepted point, whose log density is returned.
   */
  private static double sliceUpdate(RealScalar variable, double current,
      Collection<ModelComponent> components, Random random) {
    double start = variable.doubleValue();
    double level = current + Math.log(random.nextDouble());
    double left = start - SLICE_WIDTH * random.nextDouble();
    double right = left + SLICE_WIDTH;
    int leftSteps = random.nextInt(SLICE_MAX_STEPS);
    int rightSteps = SLICE_MAX_STEPS - 1 - leftSteps;
    while (leftSteps-- > 0 && logDensityAt(variable, left, components) > level) {
      left -= SLICE_WIDTH;
    }
    while (rightSteps-- > 0 && logDensityAt(variable, right, components) > level) {
      right += SLICE_WIDTH;
    }
    while (true) {
      double candidate = left + random.nextDouble() * (right - left);
      double density = logDensityAt(variable, candidate, components);
      if (density > level) {
        return density;
      }
      if (candidate < start) {
        left = candidate;
      } else {
        right = candidate;
      }
    }
  }

  /** A Metropolis step of one up or down from the current log density; returns the new one. */
  private static double metropolisUpdate(IntScalar variable, double current,
      Collection<ModelComponent> components, Random random) {
    int start = variable.intValue();
    variable.set(random.nextBoolean() ? start + 1 : start - 1);
    double proposed = logDensity(components);
    if (Math.log(random.nextDouble()) >= proposed - current) {
      variable.set(start);
      return current;
    }
    return proposed;
  }
}
