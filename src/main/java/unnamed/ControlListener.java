package unnamed;

/**
 * Hears what happens to the ads of one ad module: an ad became ready, the shown ad was used up (closed or
 * replaced), and each event of a shown ad (see AdModule.EVENT_*).
 */
public interface ControlListener {
  void onAdReady(int slotIndex, AdSource ad, boolean isCache, MessageData data);

  void onAdChanged(MessageData data, AdSource ad);

  void onResult(int eventId, String paras, MessageData data);
}
