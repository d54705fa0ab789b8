/*
 * Callback contract for an indicator that opens, reports total and current progress, and closes.
 */
package unnamed;

public interface FocusIndicator {
    void onOpen();
    void onProgress(int total, int progress);
    void onClose();

}
