/*
 * Callback contract adding one event method that receives an observer and a RewardBuilder.
 */
package unnamed;

/**
 * 回调接口
 */

public interface AdEventCallback extends AdCallback  {

    void onEvent(Object observer, RewardBuilder builder);
}
