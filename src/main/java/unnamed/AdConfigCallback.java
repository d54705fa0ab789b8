package unnamed;

/**
 * Answer of AdConfigFetcher.fetchConfigs: the decrypted content for the requested server ids, or the
 * failure after the retries.
 */
public interface AdConfigCallback {

    void onConfigReceived(String content, int[] serverIds, boolean fromBlackSDK);

    /**
     * code gives the failure code alongside the message, and the server ids are those requested.
     */
    void onConfigFailed(String error, int[] serverIds, boolean fromBlackSDK, String code);
}
