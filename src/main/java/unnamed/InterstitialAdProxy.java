package unnamed;

/** A loaded full-screen ad that shows itself. */
public interface InterstitialAdProxy {
    /**
     * Implemented by both Mintegral holders, so callers show either without knowing which.
     */
    void show();
}
