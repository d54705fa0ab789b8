/*
 * Queues lazy-category events and decides when a batch of them is sent. saveData stores each JSON
 * under the lazy type. getSendDelay uses the pending count and a timestamp kept in shared
 * preferences to return a delay. trySendLazyData fetches up to one batch, fills any shortfall with
 * common records and passes the list to send. The preference key "last_lazy_task_active_time" is
 * shared state: save refreshes it after each batch, and getSendDelay writes it when absent so the
 * time rule has a start point.
 */
package com.snail.statics.task;

import android.content.Context;

import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.db.EventDatabase;
import com.snail.statics.db.TaskRecord;
import com.snail.utilsdk.LogUtils;

import java.util.List;

import org.json.JSONObject;

import unnamed.CacheConfig;

class LazyTaskSender extends BaseTask {

    LazyTaskSender(Context context, TaskManager manager) {
        super(context, manager);
    }

    @Override
    public void save(List<TaskRecord> records) {
        super.save(records);
        // Written after the base save, so the time rule in getSendDelay measures from the last
        // saved batch; commit writes the preference synchronously.
        config.getPrefs().edit().putLong("last_lazy_task_active_time", System.currentTimeMillis()).commit();
    }

    /**
     * 发送数据到缓存
     */
    @Override
    void saveData(JSONObject json) {
        LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:保存数据]");
        getDatabase().insert(TaskType.lazy, json);
    }

    @Override
    int getPendingCount() {
        return getDatabase().count(TaskType.lazy);
    }

    /**
     * 判断发送条件：
     * - a:缓存条数大于配置条数
     * - b:缓存条数没达到配置条数，但是距最后一次记录的时间间隔大于定时策略的定时时间
     */
    @Override
    long getSendDelay() {
        int cacheCount = getPendingCount();
        // An empty cache returns -1 before the config is read, the same value that means the
        // conditions are not yet met.
        if (cacheCount <= 0) {
            LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:无数据]");
            return -1;
        }
        CacheConfig cacheConfig = getSendConfig();
        final int maxCacheSize = cacheConfig.getMaxCacheSize();
        long timingStrategyTime = cacheConfig.getExpireTime();

        long delay = -1;
        // The comparison is strict: with maxCacheSize 100, 101 pending records give a 5000 ms
        // delay, while exactly 100 falls through to the time rule.
        if (maxCacheSize < cacheCount) {
            delay = 5000L;
            LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:数据积压", cacheCount + "", ("大于最大缓存配置" + maxCacheSize + "]"));
            LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:准备就绪]");
        } else {
            long now = System.currentTimeMillis();
            long lastSendTime = config.getPrefs().getLong("last_lazy_task_active_time", 0);
            // A missing timestamp is stored as now, so the first check starts the interval instead
            // of treating the gap as huge and sending at once.
            if (lastSendTime == 0) {
                config.getPrefs().edit().putLong("last_lazy_task_active_time", now).commit();
                lastSendTime = now;
            }
            // Math.abs keeps the gap positive if the clock moved backwards past the stored time.
            long timeGap = Math.abs(now - lastSendTime);
            // With an expire time of 3600000 ms, a gap of 3600001 ms returns 0 (send now), and a
            // gap of 3600000 returns -1.
            if (timeGap > timingStrategyTime) {
                delay = 0;
                LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:准备就绪]");
            } else {
                LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:数据量和时间都未满足发送条件]");
            }
        }
        return delay;
    }

    /**
     * 尝试发送惰性任务
     */
    public boolean trySendLazyData() {
        if (!isPrepared()) {
            LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:未就绪]");
            return false;
        }

        if (isSending()) {
            LogUtils.logInfo(SnailStaticsAPI.sTAG, "[惰性任务:重复启动，忽略]");
            return false;
        }

        CacheConfig cacheConfig = getSendConfig();
        EventDatabase database = getDatabase();
        int batchSize = cacheConfig.getBatchSize();
        LogUtils.logInfo(SnailStaticsAPI.sTAG, "");
        List<TaskRecord> taskRecords = database.fetch(TaskType.lazy, batchSize);
        // With a batch size of 50 and 30 lazy records, 20 common records are fetched to fill the
        // batch.
        if (taskRecords.size() < batchSize) {
            taskRecords.addAll(database.fetch(TaskType.common, batchSize - taskRecords.size()));
        }
        LogUtils.logInfo(SnailStaticsAPI.sTAG, "发送：惰性数据");
        // The flag is set before send so that a second call during this batch is refused by the
        // isSending check.
        sending = true;
        send(taskRecords);
        return true;
    }
}
