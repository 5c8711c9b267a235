// Stand-in for the SDK type blang.core.Model: a model is the product of its components.
package blang.core;

import java.util.Collection;

public interface Model {
  Collection<ModelComponent> components();
}
