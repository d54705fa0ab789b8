package unnamed;

/**
 * 回调接口
 */

public interface EventCallback3 extends BaseCallback  {

    /**
     * Receives the observer together with the builder of the event.
     */
    void onEvent(Object observer, EventBuilder builder);
}
