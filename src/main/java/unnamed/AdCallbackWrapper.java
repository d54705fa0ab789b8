package unnamed;

/** Calls its RewardCallback when the rewarded ad of its slot was watched to the end; leaves when the ad closes. */
public class AdCallbackWrapper extends EventCallback2 {
    /**
     * May be null; then only the close handling remains.
     */
    private final RewardCallback callback;
    private final int slotId;

    public interface RewardCallback {
        void onReward();
    }

    public AdCallbackWrapper(RewardCallback callback, int slotId) {
        this.callback = callback;
        this.slotId = slotId;
    }

    public int getSlotId() {
        return slotId;
    }

    @Override
    public void onResult(int eventId, String paras, MessageData data) {
        // A reward with no callback is ignored. Events other than reward and close do nothing.
        if (eventId == AdModule.EVENT_REWARDED && callback != null) {
            callback.onReward();
        } else if (eventId == AdModule.EVENT_CLOSED) {
            // One show, one reward: the wrapper leaves the slot once its ad closed.
            AdManager.getInstance().removeListener(slotId, this);
        }
    }
}
