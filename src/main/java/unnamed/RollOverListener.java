/*
 * Callback that receives a destination file path through onRollOver.
 */
package unnamed;

public interface RollOverListener {
    void onRollOver(String fileDestPath);
}
