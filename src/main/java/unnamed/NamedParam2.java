package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes a parameter name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface NamedParam2 {
    /**
     * Parameter name.
     */
    String value();

    /**
     * Whether null values are allowed for the annotated parameter.
     */
    boolean allowNull() default false;
}
