/*
 * Final concrete subclass of AbstractOptions that adds no members of its own.
 */
package unnamed;

public final class OptionsBase extends AbstractOptions {}
