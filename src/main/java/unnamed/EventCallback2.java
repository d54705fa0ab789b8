package unnamed;

/** A ControlListener that ignores every call; subclasses override what they need. */
public class EventCallback2 implements ControlListener {
    /**
     * A subclass overriding one method leaves the other two ignoring their calls.
     */
    @Override
    public void onAdReady(int slotIndex, AdSource ad, boolean isCache, MessageData data) {
    }

    @Override
    public void onAdChanged(MessageData data, AdSource ad) {
    }

    @Override
    public void onResult(int eventId, String paras, MessageData data) {
    }
}
