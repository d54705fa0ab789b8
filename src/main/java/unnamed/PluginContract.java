package unnamed;

/**
 * What the local resource list needs from any opened resource pack: whether it opened and its key
 * (the pack's package name).
 */
public interface PluginContract {
    boolean isReady();

    String getKey();
}
