package unnamed;

/**
 * Brings a statistics config up to date with the device while the app runs.
 */
public interface ConfigUpdater {
    void update();
}
