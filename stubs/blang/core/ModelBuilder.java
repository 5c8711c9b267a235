// Stand-in for the SDK type blang.core.ModelBuilder: builds a model from the values it was given.
package blang.core;

public interface ModelBuilder {
  Model build();
}
