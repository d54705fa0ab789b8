/*
 * Generic factory that builds a DrawableLoader from two boolean flags.
 */
package unnamed;

public interface ResultFactory<R> {
  DrawableLoader<R> create(boolean accessor, boolean requestor);
}
