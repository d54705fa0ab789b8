package unnamed;

/** A ControlListener told once the ad it waits on is done: the shown ad was closed, or it failed to show. */
public abstract class ControlReceiverCallback extends EventCallback2 {
    public abstract void onAdReady(AdSource source);

    @Override
    public void onAdChanged(MessageData data, AdSource ad) {
        onAdReady(ad);
    }
}
