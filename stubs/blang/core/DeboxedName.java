// Stand-in for the SDK type blang.core.DeboxedName: names a model constructor's parameter.
package blang.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface DeboxedName {
  String value();
}
