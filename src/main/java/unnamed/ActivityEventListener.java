package unnamed;

/**
 * Told when the app reports it is active, when it reports it is still alive, and when its last
 * activity is gone.
 */
public interface ActivityEventListener {
    /**
     * Called when the app's last activity has been destroyed.
     */
    void onFinish();

    void onActive(Event event);

    void onAlive(Event event);
}
