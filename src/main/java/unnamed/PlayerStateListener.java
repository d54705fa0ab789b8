/*
 * Callback for reward state changes and resets.
 */
package unnamed;

public interface PlayerStateListener {

    void onStateChanged(RewardBuilder sender, boolean isLoadingNeeded);

    void onReset();

}
