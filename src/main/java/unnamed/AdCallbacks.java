package unnamed;

/** Told when the full-screen ad a screen asked for shows and when it closes. */
public interface AdCallbacks {
    /**
     * Both methods pass the position the ad was requested for.
     */
    void onAdShown(int position);

    void onAdClosed(int position);
}
