/*
 * Single-method listener that receives a LoadEvent through onResult.
 */
package unnamed;

public interface Callback {
    void onResult(LoadEvent event);
}
