/*
 * Runtime-retained parameter annotation holding one boolean, required, which is false wherever the
 * annotation is applied without setting it.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Boolean flag annotation for parameters.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
public @interface ParameterFlag {
    boolean required() default false;
}
