/*
 * Adds no members of its own; everything comes from TimeoutConfig.
 */
package unnamed;

public class DefaultRequestOptions extends TimeoutConfig {
}
