package unnamed;

/**
 * Base of a set of options; {@link OptionsBase} is one.
 */
public abstract class AbstractOptions {
}
