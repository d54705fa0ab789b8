package unnamed;

/**
 * Receives settings, headers, data, push promises and requests. Streams are identified by an int
 * or an AdSource.
 */
public interface ControlListener {
  void onSettings(RewardBuilder settings);

  void ackSettings(AdSource streamId);

  void writeHeaders(MessageData data, AdSource sf);

  void writeData(int streamId, AdSource source, boolean inFinished, MessageData data);

  void sendMessage(MessageData data, AdSource adSource);

  void sendHeaders(MessageData data, AdSource adSource);

  void sendResponse(MessageData data, AdSource adSource);

  void pushPromise(int streamId, String party, MessageData data);

  void sendRequest(int streamId, String party, MessageData data);


}
