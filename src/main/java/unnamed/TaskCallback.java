package unnamed;

/**
 * Told when a task starts, completes or is cancelled.
 */
public interface TaskCallback {
    /**
     * No result or error is passed to these calls.
     */
    void onStart();

    void onComplete();

    void onCancel();
}
