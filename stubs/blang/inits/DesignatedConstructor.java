// Stand-in for the SDK type blang.inits.DesignatedConstructor: marks the static method that gives
// the builder used from the command line.
package blang.inits;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DesignatedConstructor {
}
