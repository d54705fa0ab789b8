/*
 * Computes a retry delay from a run of request outcomes. Failures grow the delay, and a success
 * cuts it. Callers report each outcome through increaseDelay or decreaseDelay, read
 * getCurrentDelay before the next attempt, and call reset to start over.
 */
package unnamed;

import com.snail.statics.SnailStaticsAPI;
import com.snail.utilsdk.LogUtils;

/**
 * 应急模式
 * 连续失败时增加等待时间，成功后减少等待时间
 *
 * @see Reporter
 */
public class ExponentialBackoff implements Reporter {
    private long currentDelay; // 表示等待的毫秒数
    private int failureCount; // 连续失败的次数
    private long maxDelay = 2 * 60 * 60 * 1000L; // 最大等待延迟时间两个小时
    private long minDelay = 20 * 1000L; // 最小等待延迟时间设计20秒

    public ExponentialBackoff(StaticsConfig config) {
    }

    private void onDelayIncreased() {
    }

    private void onDelayChanged() {
    }

    @Override
    public void reset() {
        currentDelay = 0;
        failureCount = 0;
    }

    @Override
    public void increaseDelay() {
        failureCount++;
        onDelayChanged();
        // Example: the first and second failures leave the delay at 0. The third gives 0*2=0,
        // which the min clamp raises to 20000. Later failures double it to 40000, 80000 and so on,
        // up to 7200000.
        if (failureCount < 3) { // 失败少于3次时不增加延迟时间
            return;
        }
        currentDelay *= 2; // 等待时间每次翻倍
        currentDelay = Math.min(currentDelay, maxDelay); // 最大不能超过2h
        // Clamping to the minimum after the maximum is what lifts a starting delay of 0 to 20 s.
        currentDelay = Math.max(currentDelay, minDelay); // 最小保证20s
        LogUtils.logWarn(SnailStaticsAPI.sTAG, "[应急:时间增加到", currentDelay + "毫秒]"); // 打印
        onDelayIncreased();
    }

    /**
     * 失败若干次后，执行一次成功请求则减少延迟时间
     */
    @Override
    public void decreaseDelay() {
        failureCount = 0; // 成功将loss统计至 0
        onDelayChanged();
        if (currentDelay == 0) { // 初始值为0表示不需要延迟
            return;
        }
        // Example: 80000/4=20000 is kept, but 40000/4=10000 falls below the minimum and becomes 0.
        currentDelay /= 4;
        if (currentDelay < minDelay) { // 减少后低于最小延迟则清零
            currentDelay = 0;
        }
        LogUtils.logWarn(SnailStaticsAPI.sTAG, "[应急:时间减少", currentDelay + "毫秒]");// 打印
    }

    // 当前等待的毫秒数
    @Override
    public long getCurrentDelay() {
        return currentDelay;
    }
}
