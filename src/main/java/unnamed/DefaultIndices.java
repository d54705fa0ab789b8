/*
 * Shares one constant array of indices 0 to 2; its elements remain writable.
 */
package unnamed;

public interface DefaultIndices {
    int[] indices = {0, 1, 2};
}
