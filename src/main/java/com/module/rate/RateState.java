/*
 * Holds the app-rating prompt state as a process-wide singleton mirrored in shared preferences:
 * whether the user has rated, how many times they refused and when they last refused. Values are
 * loaded once, when the instance is created, and getters return the in-memory copies. Each mutator
 * updates its field and writes the matching preference key straight away.
 */
package com.module.rate;

import com.module.AppApplication;
import com.snail.utilsdk.SpManager;
import com.snail.utilsdk.SpStore;

public class RateState {
    // 是否已在 Play Store 评分
    private boolean reviewsSucceeded = false;
    // 用户拒绝评分的次数
    private int refusedTimes;
    // 上次拒绝评分的时间
    private long lastRefusedTime;

    private SpStore prefs;

    private RateState() {
        prefs = SpManager.getDefault(AppApplication.getAppContext());
        loadState();
    }

    /**
     * The holder class defers creating the instance until the first getInstance call, and the JVM
     * runs that class initialisation only once.
     */
    private static class RateStateHolder {
        private static final RateState INSTANCE = new RateState();
    }

    public static RateState getInstance() {
        return RateStateHolder.INSTANCE;
    }

    private void loadState() {
        // On first run the defaults apply: not rated, zero refusals, and a last refusal time of 0,
        // which stands for never refused.
        reviewsSucceeded = prefs.getBoolean("key_gp_reviews_suc", false);
        refusedTimes = prefs.getInt("key_gp_refused_times", 0);
        lastRefusedTime = prefs.getLong("key_gp_refused_last", 0L);
    }

    /**
     * 是否Play Store已评分
     *
     * @return bool
     */
    public boolean getReviewsSucceeded() {
        return reviewsSucceeded;
    }

    /**
     * 标记为Play Store已评分并保存
     */
    public void markReviewsSucceeded() {
        reviewsSucceeded = true;
        prefs.putBoolean("key_gp_reviews_suc", true);
    }

    /**
     * 获取拒绝过的次数
     */
    public int getRefusedTimes() {
        return refusedTimes;
    }

    /**
     * 记录一次拒绝评分及其时间戳
     */
    public void recordRefusal() {
        refusedTimes++;
        // The time is stored in milliseconds since the epoch, together with the incremented count.
        lastRefusedTime = System.currentTimeMillis();
        prefs.putInt("key_gp_refused_times", refusedTimes);
        prefs.putLong("key_gp_refused_last", lastRefusedTime);
    }

    /**
     * 获取上次用户拒绝评分的时间戳
     * @return 时间戳 long
     */
    public long getLastRefusedTime() {
        return lastRefusedTime;
    }
}
