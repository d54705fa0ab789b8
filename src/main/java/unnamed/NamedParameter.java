package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that gives a parameter a name.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
public @interface NamedParameter {
	/**
	 * @return name of the value
	 */
	String value();
	
	/**
	 * @return whether the value may be null
	 */
	boolean nullable() default false;
}
